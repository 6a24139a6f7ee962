package si.garleno.moboswms.ProofOfDelivery.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A truck of the fleet (truck_table); weight and volume limits may be unknown.
 */
@Entity(tableName = "truck_table")
data class TruckEntity(
    @PrimaryKey(autoGenerate = true) var truckId: Int = 0,
    @ColumnInfo(name = "name") var name: String,
    @ColumnInfo(name = "registry_number") var registryNumber: String,
    @ColumnInfo(name = "description") var description: String?,
    @ColumnInfo(name = "maximal_weight") var maximalWeight: Float?,
    @ColumnInfo(name = "maximal_volume") var maximalVolume: Float?
)
