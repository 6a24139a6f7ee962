/*
 * Room entity for document_heads that is also Parcelable, carrying a head's document numbers,
 * package count, customer address and contact, note and status.
 */
package si.garleno.moboswms.ProofOfDelivery.Entities

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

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
