/*
 * Stores a delivery document's product lines as Room rows, each linked to its header through
 * documentHeadId.
 */
package si.garleno.moboswms.ProofOfDelivery.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * With CASCADE, deleting a header also deletes its positions, and changing the header's key
 * rewrites their documentHeadId; the index lets those lookups avoid a full table scan.
 */
@Entity(tableName = "DocumentPosition",
        foreignKeys = [ForeignKey(
                entity = DocumentHeadProofOfDeliveryEntity::class,
                parentColumns = ["documentHeadId"],
                childColumns = ["documentHeadId"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
    )]
)
data class DocumentPositionEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "dbdocumentPositionLocalId")
    var documentPositionId: Int = 0,
    @ColumnInfo(index = true)
    val documentHeadId: Int = 0,
    val productCode: String?,
    val productName: String?,
    val productSerial: String?,
    val note: String?,
    val amount: Float,

)
