/*
 * Room access to route_plans: all plans, one by routePlanID, the plans assigned to a worker, and
 * single-entity writes.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanEntity

@Dao
interface RoutePlanDao {

    @Query("SELECT * FROM route_plans")
    fun getAllRoutePlans(): List<RoutePlanEntity>

    @Query("SELECT * FROM (route_plans) WHERE routePlanID = :routePlanId")
    fun getRoutePlan(routePlanId: Int): RoutePlanEntity

    /**
     * Matches the workerID column and returns an empty list when the worker has no plans.
     */
    @Query("SELECT * FROM (route_plans) WHERE workerID = :workerId")
    fun getRoutesForWorker(workerId: Int): List<RoutePlanEntity>

    @Insert
    fun insert(routePlan: RoutePlanEntity)

    @Update
    fun update(routePlan: RoutePlanEntity)

    @Delete
    fun delete(routePlan: RoutePlanEntity)

}
