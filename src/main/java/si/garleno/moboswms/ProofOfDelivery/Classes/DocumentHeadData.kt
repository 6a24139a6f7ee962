/*
 * Mutable holder for one document header: identifiers, ERP and WMS numbers, customer contact
 * fields, status values, package counts and its position rows, with every scalar field starting at
 * zero, empty or null.
 */
package si.garleno.moboswms.ProofOfDelivery.Classes

import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentPositionEntity

class DocumentHeadData {
    var documentHeadId: Int = 0
    var signatureStatus = 0
    var status = 0

    var wmsHeadNumber: String = ""
    var erpHeadNumber: String = ""
    var customerErpCode: String = ""
    var customerName: String = ""
    var customerAddress: String = ""
    var customerCity: String = ""
    var customerPostalCode: String = ""
    var customerCountry: String = ""
    var customerCountryCode: String = ""
    var customerContact: String = ""
    var customerPhone: String = ""
    var customerEmail: String = ""
    var note: String = ""
    var numberOfPackages: Int? = null

    var workerCreateId: Int = 0
    var createDateTime: String = ""
    var uploadStatus: Int = 0

    var deliveryOrder: Int = 0

    /**
     * Has no default, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var documentPositionList: List<DocumentPositionEntity>

    var numberOfConfirmedPackages: Int = 0

}
