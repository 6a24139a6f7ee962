/*
 * Mutable holder for one route's ids, name, date and head lists; reading either lateinit list
 * before it is assigned throws.
 */
package si.garleno.moboswms.ProofOfDelivery.Classes

class RouteData {
    var routePlanId: Int = 0
    var workerId: Int = 0
        private set
    var truckId: Int = 0
    var name: String = ""
    var routeDate: String = ""
    lateinit var pickingHeadList: List<PickingHeadData>
    lateinit var documentHeadList: List<DocumentHeadData>
}
