/*
 * Mutable holder for one picking header: its ERP number, cash-on-delivery payment details,
 * customer contact fields, a note and its position rows.
 */
package si.garleno.moboswms.ProofOfDelivery.Classes

import si.garleno.moboswms.ProofOfDelivery.Entities.PickingPositionEntity

class PickingHeadData {
    var pickingHeadId: Int = 0
    var status = 0

    var erpHeadNumber: String = ""
    var paymentCashOnDelivery: Boolean = false
    var paymentSumAmount: Float = 0F
    var paymentMethodName: String = ""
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

    /**
     * Has no default, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pickingPositionList: List<PickingPositionEntity>
}
