/*
 * Stores one delivery document header per row for Room, keyed by documentHeadId. Fields declared
 * val are fixed when the row is created, while the var fields later receive the proof-of-delivery
 * results: receiver, signature bytes, GPS position and closing details.
 */
package si.garleno.moboswms.ProofOfDelivery.Entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * DocumentPosition rows reference this table's documentHeadId, so a header must exist before its
 * positions are inserted.
 */
@Entity(tableName = "DocumentHeadProofOfDelivery")
data class DocumentHeadProofOfDeliveryEntity (
    val routePlanId: Int = 0,
    @PrimaryKey
    @ColumnInfo(name = "documentHeadId")
    val documentHeadId: Int = 0,
    val workerAssigneeId: Int = 0,
    val workerCreateId: Int?,
    val createdDateTime: String,
    var workerCloseId : Int?,
    var closedDateTime : String,
    var receiverName : String?,
    var receiverSignature : ByteArray,
    var deliveredDateTime : String,
    var gpsLatitude : String,
    var gpsLongitude : String,
    var deliveryNote : String,
    var signatureStatus : Int = 901,
    var uploadStatus : Int = 0,
    var packagesConfirmed : Int = 0,
    var deliveryOrder : Int = 0,
    var contactName : String? = null,
    var contactEmail : String? = null,
)
