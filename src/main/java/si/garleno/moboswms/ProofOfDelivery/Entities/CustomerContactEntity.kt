package si.garleno.moboswms.ProofOfDelivery.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A contact person of a customer (customer_contact_table), synced with the route plans so that
 * the receiver can be chosen from them while offline.
 */
@Entity(tableName = "customer_contact_table")
data class CustomerContactEntity(
    @PrimaryKey var customerContactId: Int,
    @ColumnInfo(name = "customer_erp_code") var customerErpCode: String?,
    @ColumnInfo(name = "contact_name") var contactName: String?,
    @ColumnInfo(name = "contact_last_name") var contactLastName: String?,
    @ColumnInfo(name = "contact_email") var contactEmail: String?,
    @ColumnInfo(name = "contact_phone") var contactPhone: String?,
    @ColumnInfo(name = "contact_mobile_phone") var contactMobilePhone: String?,
    @ColumnInfo(name = "contact_function") var contactFunction: String?,
    @ColumnInfo(name = "contact_address") var contactAddress: String?,
    @ColumnInfo(name = "contact_note") var contactNote: String?
)
