package si.garleno.moboswms.documents.proofofdelivery.offline

import android.content.Context

import si.garleno.moboswms.LogManager
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentHeadProofOfDeliveryDao
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity

/**
 * Recipient-level Undelivered helpers for Proof of Delivery rows.
 */
object PodGroupHelper {

    /** All POD rows of the customer's recipient group within one route. */
    fun getGroupRows(queryDao: QueryDao, routeId: Int, customer: QueryDao.CustomerOnRoutePOJO): List<DocumentHeadProofOfDeliveryEntity> {
        // The first matching key wins: a document head limits the group to that head, otherwise
        // the route plan rows are matched by ERP code, narrowed by address and postal code when
        // both are set. A null query result becomes an empty list.
        return when {
            customer.document_head_id != null ->
                queryDao.getAllProofOfDeliveryForDocumentHead(routeId, customer.document_head_id!!)
            customer.customer_address != null && customer.customer_postal_code != null ->
                queryDao.getAllProofOfDeliveryForRoutePlan(
                    routeId, customer.customer_erp_code,
                    customer.customer_address!!, customer.customer_postal_code!!,
                    customer.customer_contact
                )
            else ->
                queryDao.getAllProofOfDeliveryForRoutePlan(routeId, customer.customer_erp_code)
        } ?: emptyList()
    }

    /** Open: to be delivered (status 1001) and not yet uploaded. */
    fun isOpen(row: DocumentHeadProofOfDeliveryEntity): Boolean {
        return row.signatureStatus == 1001 && row.uploadStatus == 0
    }

    /**
     * A row counts as marked once packages were confirmed, or when its document head has no
     * packages at all.
     */
    fun isMarked(queryDao: QueryDao, row: DocumentHeadProofOfDeliveryEntity): Boolean {
        // The package-count query runs only when no packages are confirmed.
        return row.packagesConfirmed > 0 ||
                queryDao.getNumberOfPackagesForDocumentHead(row.documentHeadId) == 0
    }

    /**
     * Marks open rows with no confirmed packages as unsigned and undelivered (status 1008).
     * Returns the number of rows changed.
     */
    fun markOpenAsUndelivered(
        context: Context,
        queryDao: QueryDao,
        dao: DocumentHeadProofOfDeliveryDao,
        routeId: Int,
        customer: QueryDao.CustomerOnRoutePOJO,
        scopeToContactGroup: Boolean
    ): Int {
        // Without contact-group scoping, the address and postal-code branch is skipped, so a
        // customer with no document head covers every row with that ERP code on the route.
        val groupRows = if (scopeToContactGroup) {
            getGroupRows(queryDao, routeId, customer)
        } else if (customer.document_head_id != null) {
            queryDao.getAllProofOfDeliveryForDocumentHead(routeId, customer.document_head_id!!) ?: emptyList()
        } else {
            queryDao.getAllProofOfDeliveryForRoutePlan(routeId, customer.customer_erp_code) ?: emptyList()
        }
        var count = 0
        for (entity in groupRows) {
            // Rows with any confirmed package stay open. Once a row is set to 1008 it no longer
            // counts as open, so a repeat call skips it and returns 0 for it.
            if (isOpen(entity) && entity.packagesConfirmed == 0) {
                entity.signatureStatus = 1008
                dao.update(entity)
                count++

                LogManager.log(
                    context, "markOpenAsUndelivered",
                    "Document marked as unsigned and undelivered",
                    entity.signatureStatus, null, null, null,
                    entity.documentHeadId, entity.routePlanId, null
                )
            }
        }
        return count
    }
}
