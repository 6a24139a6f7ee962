/*
 * Room access to picking_heads: fetch one by picking_head_id, list those on a route plan, and
 * write single entities.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import si.garleno.moboswms.ProofOfDelivery.Entities.PickingHeadEntity

@Dao
interface PickingHeadDao {

    @Query("SELECT * FROM (picking_heads) WHERE picking_head_id = :pickingHeadId")
    fun getPickingHead(pickingHeadId: Int): PickingHeadEntity

    /**
     * Filters on the route_plan_id column, so an unknown route id yields an empty list.
     */
    @Query("SELECT * FROM (picking_heads) WHERE route_plan_id = :routeID")
    fun getPickingHeadsFromRoutePlan(routeID: Int): List<PickingHeadEntity>

    @Insert
    fun insert(pickingHead: PickingHeadEntity)

    @Update
    fun update(pickingHead: PickingHeadEntity)

    @Delete
    fun delete(pickingHead: PickingHeadEntity)

}
