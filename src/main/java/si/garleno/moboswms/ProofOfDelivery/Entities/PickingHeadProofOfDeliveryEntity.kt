/*
 * Defines the row a delivery leaves behind: the receiver, their signature as raw bytes, the
 * delivery time and GPS position as text, and the delivering worker's id. The row is tied to one
 * picking head through id_picking_head. If proofOfDeliveryId is left at 0, Room treats it as unset
 * and assigns the next id on insert.
 */
package si.garleno.moboswms.ProofOfDelivery.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * A signed delivery of a picking head (picking_head_proof_of_delivery_table); removed with its head.
 */
@Entity(
    tableName = "picking_head_proof_of_delivery_table",
    foreignKeys = [ForeignKey(entity = PickingHeadEntity::class, parentColumns = ["pickingHeadId"], childColumns = ["id_picking_head"], onDelete = ForeignKey.CASCADE)]
)
data class PickingHeadProofOfDeliveryEntity(
    @PrimaryKey(autoGenerate = true) var proofOfDeliveryId: Int = 0,
    @ColumnInfo(name = "id_picking_head") var pickingHeadId: Int,
    @ColumnInfo(name = "id_worker") var workerId: Int,
    @ColumnInfo(name = "receiver_name") var receiverName: String?,
    @ColumnInfo(name = "receiver_signature") var receiverSignature: ByteArray,
    @ColumnInfo(name = "delivered_date_time") var deliveredDateTime: String,
    @ColumnInfo(name = "gps_latitude") var gpsLatitude: String,
    @ColumnInfo(name = "gps_longitude") var gpsLongitude: String,
    @ColumnInfo(name = "delivery_note") var deliveryNote: String
)
