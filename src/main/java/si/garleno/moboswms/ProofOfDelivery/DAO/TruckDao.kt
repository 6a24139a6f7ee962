/*
 * Room access to the truck table: list all rows, find one by c_bpartnerID, write single rows, or
 * clear the whole table.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import si.garleno.moboswms.ProofOfDelivery.Entities.TruckEntity

@Dao
interface TruckDao {

    @Query("SELECT * FROM truck")
    fun getAllTrucks(): List<TruckEntity>

    /**
     * The truckId string is compared to c_bpartnerID; no match, or a null id, returns null.
     */
    @Query("SELECT * FROM truck WHERE c_bpartnerID = :truckId")
    fun getTruck(truckId: String?): TruckEntity?

    @Insert
    fun insert(truck: TruckEntity)

    @Update
    fun update(truck: TruckEntity)

    @Delete
    fun delete(truck: TruckEntity)

    @Query("DELETE FROM truck")
    fun deleteAllFromTruck()

}
