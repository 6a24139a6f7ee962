package si.garleno.moboswms.ProofOfDelivery.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A worker who may log in on the delivery tab (worker_table), found by PIN while offline.
 * is_disabled is 1 for a disabled worker, as on the server.
 */
@Entity(tableName = "worker_table")
data class WorkerEntity(
    @PrimaryKey(autoGenerate = true) var workerId: Int = 0,
    @ColumnInfo(name = "pin") var pin: String?,
    @ColumnInfo(name = "full_name") var fullName: String,
    @ColumnInfo(name = "is_disabled") var isDisabled: Int
)
