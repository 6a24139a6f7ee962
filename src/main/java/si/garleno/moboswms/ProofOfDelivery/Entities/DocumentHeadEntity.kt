package si.garleno.moboswms.ProofOfDelivery.Entities

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * Parcelize lets a head be passed in a Bundle, and Room maps the same class to document_heads.
 * When documentHeadId is left at 0, Room generates it on insert.
 */
@Parcelize
@Entity(tableName = "document_heads")
data class DocumentHeadEntity (
            @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "document_head_id") var documentHeadId: Int = 0,
            @ColumnInfo(name = "wms_head_number") val wmsHeadNumber: String?,
            @ColumnInfo(name = "erp_head_number") val erpHeadNumber: String?,
            @ColumnInfo(name = "number_of_packages") val numberOfPackages: Int?,
            @ColumnInfo(name = "customer_erp_code") val customerErpCode: String?,
            @ColumnInfo(name = "customer_name") var customerName: String,
            @ColumnInfo(name = "customer_address") var customerAddress: String,
            @ColumnInfo(name = "customer_city") var customerCity: String,
            @ColumnInfo(name = "customer_postal_code") var customerPostalCode: String,
            @ColumnInfo(name = "customer_country") var customerCountry: String,
            @ColumnInfo(name = "customer_country_code") var customerCountryCode: String,
            @ColumnInfo(name = "customer_contact") var customerContact: String?,
            @ColumnInfo(name = "customer_phone") var customerPhone: String?,
            @ColumnInfo(name = "customer_e_mail") var customerEmail: String?,
            var note: String?,
            var status: Int
):Parcelable

/**
 * Allows one proof of delivery per route plan and document head pair. Deleting either parent
 * cascades to the matching rows here. Deferred keys are checked only at commit, so parent and
 * child can be inserted in either order within one transaction.
 */
@Entity(tableName = "document_heads_proof_of_deliveries",
        primaryKeys = ["routePlanID", "documentHeadID"],
        foreignKeys = arrayOf(ForeignKey(
                entity = DocumentHeadEntity::class,
                parentColumns = arrayOf("document_head_id"),
                childColumns = arrayOf("documentHeadID"),
                onDelete = ForeignKey.CASCADE,
                deferred = true),
            ForeignKey(
                    entity = RoutePlanEntity::class,
                    parentColumns = arrayOf("routePlanID"),
                    childColumns = arrayOf("routePlanID"),
                    onDelete = ForeignKey.CASCADE,
                    deferred = true)))
/**
 * Both key columns are indexed, so cascade deletes from either parent can find child rows without
 * scanning the whole table.
 */
data class DocumentHeadProofOfDeliveryEntity (
            @ColumnInfo(index = true) var routePlanID: Int,
            @ColumnInfo(index = true) var documentHeadID: Int,
            var documents_number: String,
            var employee_id: Int,
            var truck_id: Int,
            var date_time: String,
            var recipient_name: String,
            var status: Int
)
