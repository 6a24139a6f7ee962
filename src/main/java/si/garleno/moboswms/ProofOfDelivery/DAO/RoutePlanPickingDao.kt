/*
 * Write-only Room access to route plan picking entities, offering insert, update and delete but no
 * reads.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update
import si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanPickingEntity

@Dao
interface RoutePlanPickingDao {

    /**
     * The default conflict strategy aborts on a duplicate key.
     */
    @Insert
    fun insert(routePlanPicking: RoutePlanPickingEntity)

    @Update
    fun update(routePlanPicking: RoutePlanPickingEntity)

    @Delete
    fun delete(routePlanPicking: RoutePlanPickingEntity)

}
