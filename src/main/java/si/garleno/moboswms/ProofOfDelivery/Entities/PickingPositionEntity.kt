/*
 * Defines one line of a picking document: product code, name and serial, a note, and the amount as
 * a Float. The line is tied to its picking head through id_picking_head, and no uniqueness is
 * declared, so many positions may share one head. If pickingPositionId is left at 0, Room assigns
 * the next id on insert.
 */
package si.garleno.moboswms.ProofOfDelivery.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * A position of a picking head (picking_position_table); removed with its head.
 */
@Entity(
    tableName = "picking_position_table",
    foreignKeys = [ForeignKey(entity = PickingHeadEntity::class, parentColumns = ["pickingHeadId"], childColumns = ["id_picking_head"], onDelete = ForeignKey.CASCADE)]
)
data class PickingPositionEntity(
    @PrimaryKey(autoGenerate = true) var pickingPositionId: Int = 0,
    @ColumnInfo(name = "id_picking_head") var pickingHeadId: Int,
    @ColumnInfo(name = "product_code") var productCode: String?,
    @ColumnInfo(name = "product_name") var productName: String?,
    @ColumnInfo(name = "product_serial") var productSerial: String?,
    @ColumnInfo(name = "note") var note: String?,
    @ColumnInfo(name = "amount") var amount: Float
)
