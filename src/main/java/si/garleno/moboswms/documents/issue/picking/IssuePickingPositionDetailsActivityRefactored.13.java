package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import com.google.android.material.snackbar.Snackbar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestIssueSscc;
import si.garleno.moboswms.domain.request.RequestSsccPartialIssueConfirmedAmount;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseIssueSsccJob;
import si.garleno.moboswms.domain.response.ResponseIssueSsccJobStatus;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseStockAllSerials;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

// Picking position details: the SSCC issue flow (starting the issue job, polling its status,
// driving the progress overlay and cancel button) and navigation between picking positions.
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

    /**
     * Runnables posted here and Retrofit's enqueue callbacks both run on the main thread, so the
     * job flags below are read and written from one thread only.
     */
    private final Handler jobHandler = new Handler(Looper.getMainLooper());
    private Runnable jobPollRunnable = null;
    private boolean jobPollingActive = false;
    private boolean issueStartInFlight = false;
    private Call<ResponseIssueSsccJob> issueStartCall = null;
    private String currentJobId = null;
    private RequestIssueSscc lastIssueSsccRequest = null;
    @BindView(R.id.issue_progress_overlay)
    View issueProgressOverlay;
    @BindView(R.id.issue_progress_bar)
    ProgressBar issueProgressBar;
    @BindView(R.id.issue_progress_percent)
    TextView issueProgressPercent;
    @BindView(R.id.issue_progress_text)
    TextView issueProgressText;
    @BindView(R.id.content_issue_picking_position_details_common_tv_item_code)
    TextView tvItemCode;
    Activity activity;
    public DocumentPositionViewLine currentPosition;
    public ResponseDocumentHead currentHead;
    public ResponseLocation currentLocation;
    public ResponseProduct currentProduct;
    public ResponseProduct currentSuggestedProduct;
    LotStub lotStub;
    private Date packageDatePosition;


    /**
     * Only products with id_product_type 2 load serials. The caller blocks on future.get(); the
     * worker thread only keeps the network call off the main thread.
     */
    private void requestGetStockDataAllSerials(int idProduct, int locationId) {

        if (currentProduct == null || currentProduct.id_product_type != 2)
            return;

        final ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<List<ResponseStockAllSerials>> future = executor.submit(() -> {

            RestInterface service = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            Call<List<ResponseStockAllSerials>> call = service.getStockDataAllSerials(idProduct, locationId, currentHead.id);
            Response<List<ResponseStockAllSerials>> response = call.execute();

            // Both an error body and an empty body give null, so the adapter is left unchanged.
            if (CommonFunctions.requestIsErrorJson(activity, response) || response.body() == null) {
                return null;
            } else {
                return response.body();
            }
        });

        try {
            List<ResponseStockAllSerials> responseGetStockAllSerials = future.get();
            if (responseGetStockAllSerials != null) {
                lotStub.listAdapter.addStocksToProducts(responseGetStockAllSerials);
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }
    }

    public void requestPositionNavigation(final int moveBy) {
        if (currentPosition == null ||
                (currentPosition.getSource_Id_Location_From() != null ||
                 ((currentPosition.getId_Product() != null && currentPosition.getId_Product() != -1)) ||
                 currentPosition.getId_Order_Position() != null ||
                 currentPosition.getId_Document_Position() != null)
        ) {

            // Without a package date an empty string is sent, never null.
            String packageDateString = "";
            if (packageDatePosition != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                packageDateString = sdf.format(packageDatePosition);
            }

            RestInterface service = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this);

            // A missing identifier is sent as -1. The location falls back to currentLocation, and
            // to -1 when neither is set.
            service.getNavigatedIssuePickingDocumentPositionRefactored(
                    currentHead.id,
                    currentPosition.getSource_Id_Location_From() == null ? currentLocation == null ? -1 : currentLocation.id : currentPosition.getSource_Id_Location_From(),
                    currentPosition.getId_Product() == null ? -1 : currentPosition.getId_Product() == -1 ? -1 : currentPosition.getId_Product(),
                    currentPosition.getId_Order_Position() == null ? -1 : currentPosition.getId_Order_Position(),
                    currentPosition.getId_Document_Position() == null ? -1 : currentPosition.getId_Document_Position(),
                    moveBy,
                    Session.getWorker(getApplicationContext()).getId_user(),
                    packageDateString
            ).enqueue(new Callback<DocumentPositionViewLine>() {
                @Override
                public void onResponse(@NonNull Call<DocumentPositionViewLine> call, @NonNull Response<DocumentPositionViewLine> response) {
                    // Any error response clears the navigation state instead of keeping the old
                    // position.
                    if (!CommonFunctions.requestIsErrorJson(activity, response))
                        onNavigatePositionResponse(response.body(), moveBy);
                    else
                        clearNavigatePosition();
                }

                @Override
                public void onFailure(@NonNull Call<DocumentPositionViewLine> call, @NonNull Throwable t) {
                    CommonFunctions.requestShowFailure(activity, t);
                    clearNavigatePosition();
                }
            });
        }
    }

    /**
     * This call is synchronous: a wait message is shown, and the caller blocks until the
     * placeholder position returns. A null result leaves the details unchanged.
     */
    public void requestNavigatedDetailsForPickingPosition() {

        final ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<DocumentPositionViewLine> future = executor.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this);

            Call<DocumentPositionViewLine> call = service.getPlaceholderDocumentPositionIdIssueRefactored(
                    generateRequestDocumentPosition(currentPosition)
            );

            Response<DocumentPositionViewLine> response = call.execute();
            if (response.body() == null || CommonFunctions.requestIsErrorJson(activity, response)) {
                return null;
            } else {
                return response.body();
            }
        });
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);

            DocumentPositionViewLine responsePos = future.get();
            if (responsePos != null) {
                onShowDocumentPositionDetailListResponse(responsePos);
            }

        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Returns true only when the server answers boolVal true. A null body, an error response or an
     * exception all give false.
     */
    private boolean requestWriteLotNoteToPositionDetail_Synchronous(final Integer document_position_detail_id) {

        final ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<ResponseBoolean> future = executor.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            final Call<ResponseBoolean> call = service.SetLotNoteOnPositionDetail(
                    currentHead.document_erp_setting_id,
                    document_position_detail_id
            );
            final Response<ResponseBoolean> response = call.execute();
            if (response.body() == null || CommonFunctions.requestIsErrorJson(activity, response))
                return null;
            else
                return response.body();
        });

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            final ResponseBoolean responseBoolean = future.get();
            return responseBoolean != null && responseBoolean.boolVal;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return false;
    }

    /**
     * Same contract as the lot note call: true only on boolVal true, otherwise false.
     */
    private boolean requestWriteLotDateNoteToPositionDetail_Synchronous(final Integer document_position_detail_id) {

        final ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<ResponseBoolean> future = executor.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            final Call<ResponseBoolean> call = service.SetLotDateNoteOnPositionDetail(
                    currentHead.document_erp_setting_id,
                    document_position_detail_id
            );
            final Response<ResponseBoolean> response = call.execute();
            if (response.body() == null || CommonFunctions.requestIsErrorJson(activity, response))
                return null;
            else
                return response.body();
        });

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            final ResponseBoolean responseBoolean = future.get();
            return responseBoolean != null && responseBoolean.boolVal;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return false;
    }

    /**
     * Acceptable only when the SSCC holds at least one product and every product id equals
     * product_id. For product_id 5, [5, 5] gives true and [5, 7] gives false. An empty list, null
     * or an error also gives false.
     */
    private boolean requestCheckSSCCAcceptable(String noteCode, int product_id, int id_location_from) {
        final ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<List<Integer>> future = executor.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            final Response<List<Integer>> response = service.getSsccProductIdsOnLocation(noteCode, id_location_from).execute();
            if (CommonFunctions.requestIsErrorJson(activity, response))
                return null;
            else
                return response.body();
        });

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            List<Integer> productIdList = future.get();
            if (productIdList != null && productIdList.size() > 0) {
                for (Integer productId : productIdList) {
                    if (productId != product_id)
                        return false;
                }
                return true;
            }
        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return false;
    }

    private void requestIssueSSCC(String sscc, int documentHeadId) {

        // Confirmed partial amounts belong to one SSCC issue, so they are dropped before a new one
        // starts.
        partialIssueConfirmedAmounts.clear();

        RequestIssueSscc req = new RequestIssueSscc();
        req.sscc = sscc;
        req.id_document_head = documentHeadId;
        req.id_picking_position = currentPosition.getId_Order_Position();
        req.id_doc_type = currentHead.id_document_type;

        // Both settings count as enabled only at value 1. Any other value turns the option off.
        int allowMoreTanOrdered = Session.getDocumentSetting(2002, activity).getIntValue();
        req.allow_more_than_ordered = allowMoreTanOrdered == 1;

        int allowAddPos = Session.getDocumentSetting(2001, activity).getIntValue();
        req.enable_add_position = allowAddPos == 1;

            req.allow_partial_issue = CommonFunctions.isSsccPartialIssueAllowed(activity);

        startIssueSsccJob(req);
    }

    private final List<RequestSsccPartialIssueConfirmedAmount> partialIssueConfirmedAmounts = new ArrayList<>();
    private int lastProgressShown = -1;

    /**
     * The overlay appears only if the job is still running after 1000 ms, so quick jobs never
     * flash it. Cancel unlocks once progress has not changed for more than 1000 ms, and status is
     * polled every 500 ms.
     */
    private static final long MIN_OVERLAY_SHOW_DELAY_MS = 1000L;
    private static final long PROGRESS_STALE_TIMEOUT_MS = 1000L;
    private static final long POLL_INTERVAL_MS = 500L;

    private boolean overlayShown = false;
    private long lastProgressUpdateAt = 0L;
    private Runnable delayedOverlayShowRunnable = null;
    private Runnable cancelEnableWatchdogRunnable = null;

    /**
     * Order matters here. issueStartInFlight must be true before the delayed show fires, or the
     * overlay would never appear. onProgressUpdateReceived starts the staleness clock at the
     * moment of submission.
     */
    private void startIssueSsccJob(@NonNull RequestIssueSscc req) {
        lastIssueSsccRequest = req;

        updateIssueProgress(0, "Starting...");
        issueStartInFlight = true;

        scheduleDelayedOverlayShow();
        onProgressUpdateReceived();

        issueStartCall = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).issueSsccJob(req);
        issueStartCall.enqueue(new Callback<ResponseIssueSsccJob>() {

            @Override
            public void onResponse(@NonNull Call<ResponseIssueSsccJob> call, @NonNull Response<ResponseIssueSsccJob> resp) {
                issueStartInFlight = false;
                issueStartCall = null;

                // Any failure to start cancels the pending overlay show, so nothing appears after
                // the error.
                if (!resp.isSuccessful() || resp.body() == null) {
                    cancelDelayedOverlayShow();
                    showIssueProgress(false);
                    showError("Failed to start SSCC issue job. HTTP=" + resp.code());
                    return;
                }

                ResponseIssueSsccJob body = resp.body();

                // boolval=false or no job id -> start failed immediately
                if (!body.getBoolval() || body.getJobId() == null || body.getJobId().trim().isEmpty()) {
                    cancelDelayedOverlayShow();
                    showIssueProgress(false);
                    showError("Failed to start SSCC issue job.");
                    return;
                }

                currentJobId = body.getJobId();
                // Resetting to -1 makes the first status always refresh the UI, because any
                // percent of 0 or more differs from it.
                lastProgressShown = -1;
                startJobPolling(currentJobId);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseIssueSsccJob> call, @NonNull Throwable t) {
                issueStartInFlight = false;
                issueStartCall = null;

                cancelDelayedOverlayShow();
                showIssueProgress(false);
                showError("Start failed: " + (t != null ? t.getMessage() : "unknown"));
            }
        });
    }

    /**
     * Stopping first removes the previous poll runnable and watchdog. This keeps two poll loops
     * from running on the handler.
     */
    private void startJobPolling(final String jobId) {

        // If a previous job is still polling, stop it cleanly.
        stopJobPolling();
        startCancelEnableWatchdog();

        jobPollingActive = true;

        // The next poll is scheduled only after the current response or failure arrives. Each loop
        // therefore has at most one status request in flight, and polls are spaced at least 500 ms
        // apart.
        jobPollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!jobPollingActive) return;

                WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", activity)
                        .getIssueSsccJobStatus(jobId)
                        .enqueue(new Callback<ResponseIssueSsccJobStatus>() {
                            @Override
                            public void onResponse(@NonNull Call<ResponseIssueSsccJobStatus> call, @NonNull Response<ResponseIssueSsccJobStatus> resp) {
                                // removeCallbacks cannot recall a request already sent, so every
                                // callback checks the flag before acting.
                                if (!jobPollingActive) return; // polling was stopped

                                // If HTTP not OK -> keep polling
                                if (!resp.isSuccessful() || resp.body() == null) {
                                    scheduleNextPoll();
                                    return;
                                }

                                ResponseIssueSsccJobStatus st = resp.body();

                                // If API responds boolval=false -> stop
                                if (!st.getBoolval()) {
                                    stopJobPolling();
                                    showIssueProgress(false);
                                    showError(nonEmpty(st.getError(), st.getErrorMessage(), "Status query failed."));
                                    return;
                                }

                                // Update UI (only if changed)
                                if (st.getProgressPercent() != lastProgressShown) {
                                    onProgressUpdateReceived();
                                    lastProgressShown = st.getProgressPercent();
                                    updateIssueProgress(
                                            st.getProgressPercent(),
                                            stateText(st.getStatusCode(), activity)
                                    );
                                }

                                // Terminal -> stop polling and finish
                                if (st.isTerminal()) {
                                    stopJobPolling();
                                    stopCancelEnableWatchdog();
                                    showIssueProgress(false);

                                    // Terminal codes: 2 completes with a result position, 3 fails
                                    // with an error, and 5 asks for partial issue confirmation.
                                    // Any other terminal code is reported as canceled.
                                    if (st.getStatusCode() == 2) {
                                        Integer posId = st.getResultDocumentPositionId();
                                        if (posId != null) {
                                            onIssueCompleted(posId);
                                        } else {
                                            showError("Completed but resultDocumentPositionId is missing.");
                                        }
                                    } else if (st.getStatusCode() == 3) {
                                        showError(
                                                nonEmpty(st.getErrorMessage(), st.getErrorCode(), "Job failed."),
                                                st.getError()
                                        );
                                    } else if(st.getStatusCode() == 5){
                                        showPartialIssueConfirmation(jobId, st);
                                    } else {
                                        showError("Job canceled.");
                                    }
                                    return;
                                }

                                // Not terminal -> continue
                                scheduleNextPoll();
                            }

                            @Override
                            public void onFailure(@NonNull Call<ResponseIssueSsccJobStatus> call, @NonNull Throwable t) {
                                // A transport failure is treated as transient, and polling
                                // continues with no retry limit.
                                if (!jobPollingActive) return;
                                // Network hiccup: keep polling
                                scheduleNextPoll();
                            }

                            private void scheduleNextPoll() {
                                if (!jobPollingActive) return;
                                jobHandler.postDelayed(jobPollRunnable, POLL_INTERVAL_MS);
                            }
                        });
            }
        };

        jobHandler.post(jobPollRunnable);
    }

    /**
     * This also stops the watchdog, which leaves Cancel disabled.
     */
    private void stopJobPolling() {
        jobPollingActive = false;
        currentJobId = null;
        if (jobPollRunnable != null) {
            jobHandler.removeCallbacks(jobPollRunnable);
            jobPollRunnable = null;
        }
        stopCancelEnableWatchdog();
    }

    /**
     * This can only disable Cancel. Enabling it is left to the watchdog, and only while the
     * overlay is shown and isIssueJobActive() is true.
     */
    private void showIssueProgress(boolean show) {
        overlayShown = show;

        if (issueProgressOverlay != null) {
            issueProgressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // Disable Cancel while overlay hidden or no job is active
        if (!show || !isIssueJobActive()) {
            setCancelEnabled(false);
        }
    }

    /**
     * Hiding first also disables Cancel, so nothing from a previous job stays visible until the
     * delay runs out.
     */
    private void scheduleDelayedOverlayShow() {
        cancelDelayedOverlayShow();

        overlayShown = false;
        showIssueProgress(false);

        delayedOverlayShowRunnable = () -> {
            // The overlay is shown only if the job is still starting or polling when the delay
            // ends. A job that finished or failed earlier never shows it.
            if (issueStartInFlight || jobPollingActive) {
                if (!overlayShown) showIssueProgress(true);
            }
        };

        jobHandler.postDelayed(delayedOverlayShowRunnable, MIN_OVERLAY_SHOW_DELAY_MS);
    }

    private void cancelDelayedOverlayShow() {
        if (delayedOverlayShowRunnable != null) {
            jobHandler.removeCallbacks(delayedOverlayShowRunnable);
            delayedOverlayShowRunnable = null;
        }
    }

    /**
     * The watchdog re-checks every 200 ms. With the last change at t=0, the tick at t=1200 sees
     * 1200 > 1000 and enables Cancel. Any new progress disables it again and restarts the wait.
     */
    private void startCancelEnableWatchdog() {
        stopCancelEnableWatchdog();
        lastProgressUpdateAt = System.currentTimeMillis();
        setCancelEnabled(false);

        cancelEnableWatchdogRunnable = new Runnable() {
            @Override
            public void run() {
                // When no job is starting or polling, the watchdog disables Cancel and stops
                // rescheduling itself.
                if (!issueStartInFlight && !jobPollingActive) {
                    setCancelEnabled(false);
                    return;
                }

                boolean timeoutReached = (System.currentTimeMillis() - lastProgressUpdateAt) > PROGRESS_STALE_TIMEOUT_MS;
                setCancelEnabled(timeoutReached);

                jobHandler.postDelayed(this, 200L);
            }
        };

        jobHandler.post(cancelEnableWatchdogRunnable);
    }

    private void stopCancelEnableWatchdog() {
        if (cancelEnableWatchdogRunnable != null) {
            jobHandler.removeCallbacks(cancelEnableWatchdogRunnable);
            cancelEnableWatchdogRunnable = null;
        }
        setCancelEnabled(false);
    }

    private void onProgressUpdateReceived() {
        lastProgressUpdateAt = System.currentTimeMillis();
        setCancelEnabled(false);
    }

    /**
     * The bar is clamped to 0..100, but the label shows the raw value, so 120 gives a full bar
     * labelled "120%". A null text shows as empty.
     */
    private void updateIssueProgress(int percent, String text) {
        if (issueProgressBar != null) {
            issueProgressBar.setIndeterminate(false);
            issueProgressBar.setMax(100);
            issueProgressBar.setProgress(Math.max(0, Math.min(100, percent)));
        }

        if (issueProgressPercent != null) {
            issueProgressPercent.setText(percent + "%");
        }

        if (issueProgressText != null) {
            issueProgressText.setText(text == null ? "" : text);
        }
    }

    /**
     * Without a scanned product, the suggested one is adopted and marked accepted. The position
     * then takes the issued document position id, and its details are reloaded synchronously
     * before the confirmation is shown.
     */
    private void onIssueCompleted(int resultDocumentPositionId) {
        if (currentProduct == null) {
            currentProduct = currentSuggestedProduct;
            setProductStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
        }

        if (currentPosition == null)
            currentPosition = new DocumentPositionViewLine();

        currentPosition.setId_Document_Position(resultDocumentPositionId);
        if (currentProduct != null){
            currentPosition.setProduct_Type(currentProduct.id_product_type);
        }
        if (currentLocation != null){
            currentPosition.setSource_Id_Location_From(currentLocation.id);
        }
        requestNavigatedDetailsForPickingPosition();
        Snackbar.make(tvItemCode, R.string.sscc_code_successfully_added_to_document, Snackbar.LENGTH_SHORT).show();
    }
}
