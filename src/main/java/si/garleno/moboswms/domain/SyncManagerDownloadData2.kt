/*
 * Refreshes local data for a worker in a fixed order. It clears downloadError, stores four
 * proof-of-delivery general settings in Session, and fetches the truck table. It then resolves the
 * worker (from the argument, or by pin) and fetches that worker's route plans. Last, it reads the
 * shared upload, delete and download error flags on SyncManager to choose between the success and
 * error toasts. Any exception is logged and turns into downloadError rather than propagating.
 */
package si.garleno.moboswms.domain

import androidx.core.content.ContextCompat
import java.util.Date
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.domain.response.ResponseGeneralSetting
import si.garleno.moboswms.ProofOfDelivery.Entities.WorkerEntity

/**
 * Downloads the truck table and the worker's route plans, then reports the sync result.
 */
suspend fun SyncManager.downloadData2(workerVal: WorkerEntity?, event: Int, deviceName: String, pin: String?) {
        try {
            var worker = workerVal

            downloadError = false

            // load POD-related general settings into the session
            val generalSetting = ResponseGeneralSetting()
            // Each setting becomes true only when the stored string is exactly "True"; any other
            // value, such as "true", gives false.
            generalSetting.setMandatoryScanOfCourierPackageNumberForPod(CommonFunctions.getGeneralSetting("pod_mandatory_scan_of_courier_package_number", activity) == "True")
            generalSetting.setShowPositionActivitiesSort(CommonFunctions.getGeneralSetting("show_position_activities_sort", activity) == "True")
            generalSetting.setSignEachDeliveryNoteSeparately(CommonFunctions.getGeneralSetting("pod_sign_each_delivery_note_separately", activity) == "True")
            generalSetting.setAllowBulkPodDocumentConfirmation(CommonFunctions.getGeneralSetting("pod_allow_bulk_document_confirmation", activity) == "True")
            Session.setGeneralSetting(generalSetting, activity)

            // The worker may still be null here, so the truck table request can receive a null
            // worker id.
            getTruckTable(event, deviceName, worker?.workerId)

            // no pin or an earlier download failed: reset the flags and skip the result message
            if (pin == null || getWorkerError || getTruckError) {
                // Both flags are cleared on this early exit so the next call starts clean; no
                // toast is shown on this path.
                getWorkerError = false
                getTruckError = false
                return
            }
            if (worker == null) {
                // The pin lookup runs only when the caller supplied no worker.
                worker = queryDao.getWorker(pin)
            }
            val workerId = worker?.workerId
            if (workerId != null) {
                getRoutePlansForWorker_v2(workerId.toString(), event, deviceName)
            } else {
                // Setting wrongPinError skips the result toast below, so the user sees only the
                // wrong-pin alert.
                wrongPinError = true
                showAlert(ContextCompat.getString(activity, si.garleno.moboswms.R.string.login_wrong_pin))
            }

            if (!wrongPinError) {
                // Any one of the three flags counts as failure; the sync time is recorded only
                // when all are false.
                if (uploadError || deleteError || downloadError) {
                    showToast(si.garleno.moboswms.R.string.content_login_synchronise_data_error)
                } else {
                    Session.setLastSuccessfulSyncTime(Date(), activity)
                    showToast(si.garleno.moboswms.R.string.content_login_synchronise_data_success)
                }
            }
        } catch (ex: Exception) {
            CommonFunctions.crashlyticsLog(Exception(ex), "downloadDataException")
            // No toast is shown after an exception, because control never reaches the result
            // block.
            downloadError = true
        }
}
