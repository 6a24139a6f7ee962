package si.garleno.moboswms.ProofOfDelivery.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A picking document to deliver (picking_head_table), with its customer and payment on delivery.
 */
@Entity(tableName = "picking_head_table")
data class PickingHeadEntity(
    @PrimaryKey(autoGenerate = true) var pickingHeadId: Int = 0,
    @ColumnInfo(name = "erp_head_number") var erpHeadNumber: String?,
    @ColumnInfo(name = "payment_sum_amount") var paymentSumAmount: Float?,
    @ColumnInfo(name = "payment_method_name") var paymentMethodName: String?,
    @ColumnInfo(name = "payment_cash_on_delivery") var paymentCashOnDelivery: Boolean?,
    @ColumnInfo(name = "customer_erp_code") var customerErpCode: String?,
    @ColumnInfo(name = "customer_name") var customerName: String,
    @ColumnInfo(name = "customer_address") var customerAddress: String,
    @ColumnInfo(name = "customer_city") var customerCity: String,
    @ColumnInfo(name = "customer_postal_code") var customerPostalCode: String,
    @ColumnInfo(name = "customer_country") var customerCountry: String,
    @ColumnInfo(name = "customer_country_code") var customerCountryCode: String,
    @ColumnInfo(name = "customer_contact") var customerContact: String?,
    @ColumnInfo(name = "customer_phone") var customerPhone: String?,
    @ColumnInfo(name = "customer_email") var customerEmail: String?,
    @ColumnInfo(name = "note") var note: String?,
    @ColumnInfo(name = "status") var status: Int
)
