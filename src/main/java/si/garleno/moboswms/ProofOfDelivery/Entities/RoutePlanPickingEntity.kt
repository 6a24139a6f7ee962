package si.garleno.moboswms.ProofOfDelivery.Entities

import androidx.room.Entity
import androidx.room.ForeignKey

/**
 * Links a picking head to a route plan (route_plan_picking_table); removed with either of them.
 */
@Entity(
    tableName = "route_plan_picking_table",
    primaryKeys = ["routePlanId", "pickingHeadId"],
    foreignKeys = [
        ForeignKey(entity = RoutePlanEntity::class, parentColumns = ["routePlanId"], childColumns = ["routePlanId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = PickingHeadEntity::class, parentColumns = ["pickingHeadId"], childColumns = ["pickingHeadId"], onDelete = ForeignKey.CASCADE)
    ]
)
data class RoutePlanPickingEntity(
    var routePlanId: Int,
    var pickingHeadId: Int
)
