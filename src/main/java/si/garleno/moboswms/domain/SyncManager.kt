/*
 * Talks to the AndroidCommonApi.svc/ endpoints through blocking execute() calls and writes the
 * answers into the proof-of-delivery database, replacing or merging rows inside database
 * transactions. getRoutePlansForWorker_v2 runs uploadProofsOfDelivery first and downloads nothing
 * if that raised uploadError, so device-side signatures reach the server before server data is
 * merged over them. Each method catches the exceptions of its network and database work, logs them
 * to Crashlytics and raises one of the public error flags instead of throwing. The companion
 * object repeats the upload on a timer of the main looper and does the work on Dispatchers.IO.
 */
package si.garleno.moboswms.domain

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import si.garleno.moboswms.Communication.WebService
import si.garleno.moboswms.Interfaces.RestInterface
import si.garleno.moboswms.LogManager
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.Entities.CustomerContactEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentPositionEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.TruckEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.WorkerEntity
import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase
import si.garleno.moboswms.R
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.domain.request.RequestProofOfDelivery
import si.garleno.moboswms.domain.response.ResponseRoutePlanForWorker

/**
 * Keeps the proof-of-delivery database in step with the server: downloads the trucks, the workers
 * who may log in on the delivery tab and a worker's route plans (documents, customers, contacts,
 * positions), and uploads the signed or undelivered documents. The calls block, so they run off the
 * main thread (downloadData2 is called from a coroutine); messages are shown on the main thread.
 */
class SyncManager(val activity: Context) {

    val database: ProofOfDeliveryDatabase = ProofOfDeliveryDatabase.getInstance(activity)
    val queryDao: QueryDao = database.queryDao

    /**
     * The methods below only ever set these flags to true and never clear them, so one instance
     * reports every failure since it was created; getRoutePlansForWorker_v2 reads uploadError to
     * decide whether to download.
     */
    var downloadError = false
    var uploadError = false
    var deleteError = false
    var getWorkerError = false
    var getTruckError = false
    var wrongPinError = false

    /**
     * Lets the sync methods, which run on a background thread, post toasts and alerts to the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A new service proxy is built for each request.
     */
    private fun service(): RestInterface =
        WebService.createService(RestInterface::class.java, "AndroidCommonApi.svc/", activity)

    /**
     * Replaces the stored trucks, and the workers with their PINs (so a PIN can be checked while
     * offline). A failed download sets its flag and reports the sync error.
     */
    fun getTruckTable(event: Int, deviceName: String, workerId: Int?) {
        // A refused truck response still lets the workers download, but an exception in either
        // request skips the rest of the method's downloads.
        try {
            val trucks = service().getTrucks(event, deviceName).execute()
            if (!trucks.isSuccessful || trucks.body() == null) {
                getTruckError = true
            } else {
                // The delete and the inserts share one transaction, so an exception in the loop
                // rolls back to the old table instead of leaving it half filled.
                database.runInTransaction {
                    database.truckDao.deleteAllFromTruck()
                    trucks.body()!!.forEach {
                        // A null name or registry number is stored as an empty string; description
                        // and the weight and volume limits are stored as they come.
                        database.truckDao.insert(TruckEntity(it.id_truck, it.name ?: "", it.registry_number ?: "", it.description, it.maximal_weight, it.maximal_volume))
                    }
                }
            }
            val workers = service().getDeliveryWorkers(event, deviceName).execute()
            if (!workers.isSuccessful || workers.body() == null) {
                getWorkerError = true
            } else {
                database.runInTransaction {
                    database.workerDao.deleteAllFromWorker()
                    workers.body()!!.forEach {
                        database.workerDao.insert(WorkerEntity(it.id_user, it.pin, it.full_name ?: "", it.is_disabled))
                    }
                }
            }
        } catch (ex: Exception) {
            CommonFunctions.crashlyticsLog(Exception(ex), "getTruckTable")
            // Any exception, even one from the workers request, is recorded as a truck error.
            getTruckError = true
        }
        // One toast covers either failure; the flags stay set for the caller to read.
        if (getTruckError || getWorkerError) {
            LogManager.log(activity, "getTruckTable", "Downloading trucks and workers failed", worker_id = workerId?.toString(), device_name = deviceName)
            showToast(R.string.content_login_synchronise_data_error)
        }
    }

    /**
     * Uploads the stored proofs of delivery, then stores the worker's route plans as the server
     * lists them, and deletes the worker's earlier route plans that it no longer lists. Rows of a
     * document already signed, marked or uploaded on the device keep their state.
     */
    fun getRoutePlansForWorker_v2(workerId: String, event: Int, deviceName: String) {
        // If the upload fails, the method returns with downloadError still false, so callers have
        // to check uploadError as well.
        uploadProofsOfDelivery()
        if (uploadError) return
        val listed: List<Int>
        try {
            val response = service().getRoutePlansForWorker(workerId, event, deviceName).execute()
            val routePlans = response.body()
            if (!response.isSuccessful || routePlans == null) {
                downloadError = true
                return
            }
            // All plans are merged in one transaction, so an exception in any plan rolls back
            // every plan of this response.
            database.runInTransaction { routePlans.forEach { storeRoutePlan(it, workerId.toInt()) } }
            // Plans whose ids are in this list are kept by the cleanup below even when they are
            // old.
            listed = routePlans.map { it.id_route_plan }
            LogManager.log(activity, "getRoutePlansForWorker_v2", "${routePlans.size} route plans stored", worker_id = workerId, device_name = deviceName)
        } catch (ex: Exception) {
            CommonFunctions.crashlyticsLog(Exception(ex), "getRoutePlansForWorker_v2")
            downloadError = true
            return
        }
        try {
            // The cutoff is yesterday, formatted as yyyy-MM-dd in the device's time zone; which
            // dates count as older is decided by getRoutePlansOlderThanToday.
            val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }.time
            // Deletes run one by one outside a transaction, so an exception keeps the deletes
            // already done and only sets deleteError.
            queryDao.getRoutePlansOlderThanToday(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday), workerId.toInt())
                .filter { it.routePlanId !in listed }
                .forEach { database.routePlanDao.delete(it) }
        } catch (ex: Exception) {
            CommonFunctions.crashlyticsLog(Exception(ex), "deleteRoutePlans")
            deleteError = true
        }
    }

    /**
     * Upserts one plan with its documents, positions and contacts, each looked up by id first: a
     * missing row is inserted, an existing one is overwritten with the server's values.
     */
    private fun storeRoutePlan(plan: ResponseRoutePlanForWorker, workerId: Int) {
        // The plan is stored under the worker id the caller passed, not the id_worker of the
        // response.
        val routePlan = RoutePlanEntity(plan.id_route_plan, workerId, plan.id_truck, plan.name ?: "", plan.route_date ?: "")
        val storedPlan: RoutePlanEntity? = database.routePlanDao.getRoutePlan(plan.id_route_plan)
        if (storedPlan == null) database.routePlanDao.insert(routePlan) else database.routePlanDao.update(routePlan)

        for (document in plan.documents ?: emptyList()) {
            val head = DocumentHeadEntity(document.id_document_head, document.wms_head_number, document.erp_head_number, document.number_of_packages,
                document.customer_erp_code, document.customer_name ?: "", document.customer_address ?: "", document.customer_city ?: "",
                document.customer_postal_code ?: "", document.customer_country ?: "", document.customer_country_code ?: "",
                document.customer_contact, document.customer_phone, document.customer_email, document.note, document.status)
            val storedHead: DocumentHeadEntity? = database.documentHeadDao.getDocumentHead(document.id_document_head)
            if (storedHead == null) database.documentHeadDao.insert(head) else database.documentHeadDao.update(head)
            // The courier package number is not part of the head entity and is written by its own
            // query once the head row exists.
            queryDao.updateCourierPackageNumber(document.id_document_head, document.courier_package_number)

            val stored: DocumentHeadProofOfDeliveryEntity? = queryDao.getRoutePlanDocument(plan.id_route_plan, document.id_document_head)
            if (stored == null) {
                // A new link row starts at signature status 1001, upload status 0 and an empty
                // signature; 1001 lies outside the 1008..1011 range, so uploadProofsOfDelivery
                // skips it until the status changes.
                database.documentHeadProofOfDeliveryDao.insert(DocumentHeadProofOfDeliveryEntity(plan.id_route_plan, document.id_document_head, workerId, null,
                    document.created_date_time ?: "", null, "", null, ByteArray(0), "", "", "", "",
                    signatureStatus = 1001, uploadStatus = 0, packagesConfirmed = 0, deliveryOrder = document.delivery_order))
            } else if (stored.signatureStatus == 1001 && stored.uploadStatus == 0) {
                stored.deliveryOrder = document.delivery_order
                database.documentHeadProofOfDeliveryDao.update(stored)
            }

            for (position in document.positions ?: emptyList()) {
                val entity = DocumentPositionEntity(position.id_document_position, document.id_document_head, position.product_code,
                    position.product_name, position.product_serial, position.note, position.amount)
                val storedPosition: DocumentPositionEntity? = database.documentPositionDao.getDocumentPosition(position.id_document_position)
                if (storedPosition == null) database.documentPositionDao.insert(entity) else database.documentPositionDao.update(entity)
            }
            for (contact in document.contacts ?: emptyList()) {
                // Contacts are passed to insertCustomerContact with no lookup, so a repeated id is
                // handled however that query handles it.
                queryDao.insertCustomerContact(CustomerContactEntity(contact.id_customer_contact, document.customer_erp_code, contact.contact_name,
                    contact.contact_last_name, contact.contact_email, contact.contact_phone, contact.contact_mobile_phone, contact.contact_function,
                    contact.contact_address, contact.contact_note))
            }
        }
    }

    /**
     * Uploads every document that was signed or marked undelivered (status 1008 to 1011) and not
     * yet uploaded, and marks it uploaded (upload status 1). Stops at the first refused upload.
     */
    fun uploadProofsOfDelivery() {
        try {
            val dao = database.documentHeadProofOfDeliveryDao
            // The pending rows are read once before the loop, so a document signed during the
            // upload waits for the next call.
            for (row in dao.getAllDocumentHeadProofOfDeliveries().filter { it.signatureStatus in 1008..1011 && it.uploadStatus == 0 }) {
                val request = RequestProofOfDelivery()
                request.id_route_plan = row.routePlanId
                request.id_document_head = row.documentHeadId
                request.id_worker_close = row.workerCloseId
                request.closed_date_time = row.closedDateTime
                request.receiver_name = row.receiverName
                // The signature bytes are sent as one Base64 line without line breaks; an empty
                // signature gives an empty string.
                request.receiver_signature = Base64.encodeToString(row.receiverSignature, Base64.NO_WRAP)
                request.delivered_date_time = row.deliveredDateTime
                request.gps_latitude = row.gpsLatitude
                request.gps_longitude = row.gpsLongitude
                request.delivery_note = row.deliveryNote
                request.signature_status = row.signatureStatus
                request.packages_confirmed = row.packagesConfirmed
                request.contact_name = row.contactName
                request.contact_email = row.contactEmail
                val response = service().uploadProofOfDelivery(request).execute()
                // A refused upload ends the loop: this row and the later ones stay at upload
                // status 0 for the next run, while rows uploaded before it stay marked.
                if (!response.isSuccessful) {
                    uploadError = true
                    return
                }
                // The row is marked only after the server accepted it, so an exception between the
                // two steps only leads to the row being sent again.
                row.uploadStatus = 1
                dao.update(row)
                LogManager.log(activity, "uploadProofsOfDelivery", "Proof of delivery uploaded", row.signatureStatus, document_head_id = row.documentHeadId, id_route_plan = row.routePlanId)
            }
        } catch (ex: Exception) {
            CommonFunctions.crashlyticsLog(Exception(ex), "uploadProofsOfDelivery")
            // An exception also ends the loop at the failing row, and the earlier rows stay
            // marked.
            uploadError = true
        }
    }

    fun showAlert(message: String) {
        mainHandler.post {
            // Shows nothing unless the context is an Activity that is not finishing, such as the
            // application context that the periodic sync uses.
            if (activity is Activity && !activity.isFinishing) {
                CommonFunctions.getAlertWithMessage(message, null, R.drawable.ic_warning_white_48dp, activity, null).show()
            }
        }
    }

    fun showToast(message: Int) {
        mainHandler.post { Toast.makeText(activity, message, Toast.LENGTH_LONG).show() }
    }

    companion object {
        /** The event of a sync started by a login on the delivery tab, sent with the downloads. */
        const val EVENT_LOGIN = 1

        /** The periodic sync uploads the stored proofs of delivery every five minutes. */
        private const val PERIOD_MILLIS = 5 * 60 * 1000L
        /**
         * The handler and the runnable live in the companion object, so all instances share one
         * schedule.
         */
        private val periodicHandler = Handler(Looper.getMainLooper())
        private var periodicSync: Runnable? = null

        /**
         * Uploads the stored proofs of delivery now and then periodically; a second start replaces
         * the first.
         */
        @JvmStatic
        fun startPeriodicSync(context: Context) {
            // The application context keeps the repeating runnable from holding on to an activity.
            val appContext = context.applicationContext
            // Removes the earlier schedule first, so a second start does not leave two loops
            // running.
            periodicSync?.let { periodicHandler.removeCallbacks(it) }
            val sync = object : Runnable {
                override fun run() {
                    // Each run uses a new SyncManager, so its error flags start false.
                    CoroutineScope(Dispatchers.IO).launch {
                        val syncManager = SyncManager(appContext)
                        syncManager.uploadProofsOfDelivery()
                        // The time is recorded whenever no upload failed, even when there was
                        // nothing to upload.
                        if (!syncManager.uploadError) Session.setLastSuccessfulSyncTime(Date(), appContext)
                    }
                    // The next run is scheduled without waiting for this upload to finish.
                    periodicHandler.postDelayed(this, PERIOD_MILLIS)
                }
            }
            periodicSync = sync
            // The first upload runs as soon as the main looper handles the post, then every
            // PERIOD_MILLIS (300000 ms).
            periodicHandler.post(sync)
        }
    }
}
