/*
 * Room access to picking_positions: one row by id, rows for a head id, and single-entity writes.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import si.garleno.moboswms.ProofOfDelivery.Entities.PickingPositionEntity

@Dao
interface PickingPositionDao {

    /**
     * The return type is nullable, so a missing picking_position_id gives null rather than a row.
     */
    @Query("SELECT * FROM (picking_positions) WHERE picking_position_id = :pickingPositionId")
    fun getPickingPosition(pickingPositionId: Int): PickingPositionEntity?

    @Query("SELECT * FROM (picking_positions) WHERE documentHeadID = :pickingHeadId")
    fun getPickingPositionsFromDocumentHead(pickingHeadId: Int): List<PickingPositionEntity>

    /**
     * A duplicate primary key aborts the insert with an exception.
     */
    @Insert
    fun insert(document: PickingPositionEntity)

    @Update
    fun update(document: PickingPositionEntity)

    @Delete
    fun delete(document: PickingPositionEntity)

}
