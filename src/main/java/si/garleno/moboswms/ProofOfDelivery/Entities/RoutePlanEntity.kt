package si.garleno.moboswms.ProofOfDelivery.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A route plan of a worker and a truck for one day (route_plan_table).
 */
@Entity(tableName = "route_plan_table")
data class RoutePlanEntity(
    @PrimaryKey(autoGenerate = true) var routePlanId: Int = 0,
    @ColumnInfo(name = "id_worker") var workerId: Int,
    @ColumnInfo(name = "id_truck") var truckId: Int,
    @ColumnInfo(name = "name") var name: String,
    @ColumnInfo(name = "route_date") var routeDate: String
)
