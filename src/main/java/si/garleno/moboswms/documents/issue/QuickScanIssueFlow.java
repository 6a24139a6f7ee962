package si.garleno.moboswms.documents.issue;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.CustomDatePicker;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.SupportClasses.MultiAmountInput;
import si.garleno.moboswms.SupportClasses.QuickScanGs1Assembler;
import si.garleno.moboswms.SupportClasses.QuickStockPanel;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestQuickScan;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import si.garleno.moboswms.domain.response.ResponseQuickScan;
import si.garleno.moboswms.domain.response.ResponseStockAllSerials;
import si.garleno.moboswms.ui.component.DocumentPositionComposableKt;

/**
 * The quick-scan issue engine. It owns the scan-driven record path — GS1 building, the
 * {@code RequestQuickScan} follow-up answers (product selection / amount / serial pick / due date / lot /
 * insufficient-stock confirmation / duplicate guard), the {@code processQuickScan} call, the result dispatch
 * and the per-request stock bookkeeping.
 *
 * <p>It manages its own dialogs; caller-specific side-effects go through {@link Listener}.
 */
public class QuickScanIssueFlow {

    /** Separates combined scans in the {@code barcode_full} string sent to the server. */
    public static final String SECOND_SCAN_MARK = " ++ ";

    /** Callback the flow uses to talk back to its host. */
    public interface Listener {
        /** The request was processed by the server without further questions — update view/history/state. */
        void onIssued(ResponseQuickScan response, RequestQuickScan request);

        /** Non-fatal user-facing message — e.g. a duplicate-scan alert. */
        void onInfoMessage(String message);

        /**
         * Read-only stock availability for a request that still needs user input — the product header
         * plus the structured {@link QuickStockPanel}.
         */
        void onStockInfo(String stockInfo, QuickStockPanel panel);

        /** The GS1 scan buffer state changed; update the "last scanned" hint. */
        void onGs1PendingChanged(String lastScannedDesc, int timeLeftSec);

        /** The active SSCC changed: {@code ssccCode} is the newly activated code, or null when cleared. */
        void onQuickModeSsccChanged(String ssccCode);

        /** A scan switched the quick-mode location; the preferences were already updated. */
        void onQuickModeLocationChanged(ResponseLocation location);
    }

    private final AppCompatActivity activity;
    private final ResponseDocumentHead documentHead;
    private final Listener listener;
    private final QuickScanGs1Assembler gs1Assembler;
    /** Barcodes already recorded in this flow — the client-side duplicate-scan guard. */
    private final List<String> scanList = new ArrayList<>();
    /** The quick-pick dialog currently open for a listed serial/lot, or null. */
    private AlertDialog serialPickDialog;
    /** The follow-up whose serial-pick dialog is open, so a scan can be consumed as the chosen serial. */
    private RequestQuickScan serialPickRequest;
    private GS1 lastGs1;
    /**
     * Listed serial strings for the open pick dialog — the set {@link #consumeScanAsSerial} matches a scan
     * against (case-insensitively).
     */
    private final List<String> serialPickCandidates = new ArrayList<>();
    /**
     * Serial-pick dialogs deferred while another pick dialog is already open, run one by one when the
     * current dialog closes.
     */
    private final List<Runnable> deferredAfterSerialPick = new ArrayList<>();
    /**
     * Per-request stock one-liner captured when {@link #execute} gets a follow-up question, shown in the
     * follow-up dialogs. Weak keys, so abandoned requests are not retained.
     */
    private final Map<RequestQuickScan, String> stockTextByRequest = new WeakHashMap<>();
    /**
     * Per-request structured stock panel captured alongside {@link #stockTextByRequest}, docked inside the
     * follow-up dialogs.
     */
    private final Map<RequestQuickScan, QuickStockPanel> stockPanelByRequest = new WeakHashMap<>();

    public QuickScanIssueFlow(AppCompatActivity activity,
                              ResponseDocumentHead documentHead,
                              Listener listener) {
        this.activity = activity;
        this.documentHead = documentHead;
        this.listener = listener;
        // Assembled codes go straight to buildAndExecute and skip handleScan's serial-pick and
        // SSCC steps; each piece already passed those steps when it was offered to the assembler.
        this.gs1Assembler = new QuickScanGs1Assembler(activity, new QuickScanGs1Assembler.Listener() {
            @Override public void onPendingChanged(String lastScannedDesc, int timeLeftSec) {
                listener.onGs1PendingChanged(lastScannedDesc, timeLeftSec);
            }
            @Override public void onAssembled(GS1 assembled, String originalInput) {
                buildAndExecute(assembled, originalInput);
            }
            @Override public void onConflict(String message) {
                listener.onInfoMessage(message);
            }
        });
        gs1Assembler.setSerialCompletes(true);
    }

    /** Commit/dispatch any half-collected combined GS1. */
    public void flushPendingGs1() { gs1Assembler.flush(); }

    /** Drop any half-collected combined GS1 without dispatching it. */
    public void cancelPendingGs1() { gs1Assembler.cancel(); }

    /** True for document types 1, 11 and 16. */
    public static boolean isIssueDocumentType(@Nullable Integer documentTypeId) {
        return documentTypeId != null
                && (documentTypeId == 1 || documentTypeId == 11 || documentTypeId == 16);
    }

    /**
     * True when quick-issue mode should drive this document: quick mode is enabled in settings AND
     * the document is for the quick-mode warehouse.
     */
    public static boolean isQuickModeEnabled(Context context, @Nullable ResponseDocumentHead head) {
        // The saved warehouse must equal the document's source warehouse; a missing preference
        // never matches.
        return head != null
                && head.location_from_id != null
                && CommonFunctions.getBooleanPreference(context, "quickmode_enabled")
                && head.location_from_id.equals(CommonFunctions.getIntPreference(context, "quickmode_warehouse_id"));
    }

    /** The quick-mode location barcode, or "" when none is set. */
    public static String getQuickModeLocationBarcode(Context context) {
        String barcode = CommonFunctions.getStringPreference(context, "quickmode_location_barcode");
        return barcode == null ? "" : barcode;
    }

    /** The quick-mode location banner text, or the "not set" string when no quick-mode location is cached. */
    public static String getQuickModeLocationBannerText(Context context) {
        String text = CommonFunctions.getQuickModeLocationText(context);
        return text == null ? context.getString(R.string.quick_mode_location_not_set) : text;
    }

    /** True when quick mode is active for this document and SSCC tracking is enabled in settings. */
    public static boolean isSsccTrackingEnabled(Context context, @Nullable ResponseDocumentHead head) {
        return isQuickModeEnabled(context, head)
                && CommonFunctions.isQuickModeSsccTrackingEnabled(context);
    }

    /** The per-document preference key holding the active SSCC. */
    public static String getQuickModeSsccPreferenceKey(@NonNull ResponseDocumentHead documentHead) {
        // One key per document id, so each document keeps its own active SSCC.
        return "partial_receive_active_sscc_code_" + documentHead.id;
    }

    /** The active SSCC for a document, or null when none is set. */
    public static String getActiveSscc(Context context, @Nullable ResponseDocumentHead documentHead) {
        if (documentHead == null) return null;
        String ssccCode = CommonFunctions.getStringPreference(context,
                getQuickModeSsccPreferenceKey(documentHead));
        // clearSscc stores "", so an empty stored value also reads as no active SSCC.
        return ssccCode == null || ssccCode.isEmpty() ? null : ssccCode;
    }

    /**
     * Orders positions so the most recently processed come first: descending by
     * {@code document_position_detail_idt}; rows without one keep their relative order at the bottom.
     */
    public static void sortByScanHistory(@Nullable List<ResponseDocumentPosition> positions) {
        if (positions == null) return;
        // Collections.sort is stable, so rows that compare equal (all rows without an idt) keep
        // their incoming order.
        Collections.sort(positions, (item1, item2) -> {
            if (item1.document_position_detail_idt == null && item2.document_position_detail_idt == null) return 0;
            if (item1.document_position_detail_idt == null) return 1;
            if (item2.document_position_detail_idt == null) return -1;
            // negate: highest idt first
            return -Integer.compare(item1.document_position_detail_idt, item2.document_position_detail_idt);
        });
    }

    /**
     * Builds a read-only stock summary from a quick-scan response as {header, single-line text}, where the
     * header is the product code + name ("" without a product). Pass the scanned serial/lot (or null) to
     * include a per-lot part. Returns null when no warehouse stock is known.
     */
    @Nullable
    public static String[] buildStockInfo(Context context, @Nullable ResponseQuickScan response,
                                          @Nullable String serial) {
        if (response == null || response.getStockWarehouse() == null) return null;

        String header = "";
        ResponseProduct product = response.getProduct();
        if (product != null) {
            // Trimmed so a name without a code does not start with a space.
            header = ((product.code != null ? product.code : "")
                    + (product.name != null ? " " + product.name : "")).trim();
        }

        String warehouse = CommonFunctions.getFormatedValue(response.getStockWarehouse());
        StringBuilder text = new StringBuilder(String.format(
                context.getString(R.string.quick_mode_stock_warehouse), warehouse));
        if (response.getStockLocation() != null) {
            String locationName = (response.getStockLocationCode() == null || response.getStockLocationCode().isEmpty())
                    ? context.getString(R.string.quick_mode_stock_location)
                    : response.getStockLocationCode();
            // Free stock on the location vs. the part on pallets; without a free value the whole
            // location stock counts as free.
            BigDecimal free = response.getStockLocationFree() != null
                    ? response.getStockLocationFree() : response.getStockLocation();
            // Location 10 with free 7 gives 3 on pallets. Without a free value both are equal and
            // nothing extra is shown; a free value above the location stock gives a negative part,
            // which is also not shown.
            BigDecimal onPallets = response.getStockLocation().subtract(free);
            text.append("  ·  ").append(locationName).append(": ")
                    .append(CommonFunctions.getFormatedValue(free));
            if (onPallets.signum() > 0) {
                text.append(" (").append(String.format(
                        context.getString(R.string.quick_mode_stock_panel_on_pallets),
                        CommonFunctions.getFormatedValue(onPallets))).append(")");
            }
        }
        // The per-lot part needs both a non-empty serial and a warehouse lot stock; the location
        // lot stock is optional.
        if (serial != null && !serial.isEmpty() && response.getStockSerialWarehouse() != null) {
            String at = response.getStockSerialLocation() != null
                    ? CommonFunctions.getFormatedValue(response.getStockSerialLocation())
                    + " " + String.format(context.getString(R.string.quick_mode_stock_lot_warehouse),
                    CommonFunctions.getFormatedValue(response.getStockSerialWarehouse()))
                    : CommonFunctions.getFormatedValue(response.getStockSerialWarehouse());
            text.append("  ·  ").append(String.format(
                    context.getString(R.string.quick_mode_stock_lot), serial, at));
        }
        if (product != null && product.unit_of_measure != null && !product.unit_of_measure.isEmpty()) {
            text.append("  ").append(product.unit_of_measure);
        }
        return new String[]{header, text.toString()};
    }

    /** True when the response carries a location stock that is zero or negative. */
    public static boolean isStockLocationEmpty(@Nullable ResponseQuickScan response) {
        return response != null && response.getStockLocation() != null
                && response.getStockLocation().signum() <= 0;
    }

    /**
     * Builds a dialog header view: an optional title (19sp bold) above the docked {@link QuickStockPanel}.
     * {@code title} may be null.
     */
    private View buildDialogHeaderWithStock(@Nullable String title,
                                            @NonNull QuickStockPanel stockPanel) {
        // 16dp converted to pixels, e.g. 32px at density 2; the title gets half of it below so it
        // sits close to the panel.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        if (title != null && !title.isEmpty()) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(pad, pad, pad, pad / 2);
            container.addView(titleView);
        }
        container.addView(stockPanel.inflate(activity, container));
        return container;
    }

    /** Clears the duplicate-scan history. */
    public void resetScanList() {
        scanList.clear();
    }

    /**
     * The main scan entry point. A scan is first offered to an open serial pick; an SSCC scan activates the
     * SSCC; otherwise the code is either staged in the {@link QuickScanGs1Assembler} (when combining GS1 codes
     * is enabled) or sent to the server directly.
     */
    public void handleScan(GS1 gs1, String originalInput) {
        // Runs before lastGs1 is set, so a scan that answers a serial pick does not replace the
        // GS1 later used for the due-date default.
        if (consumeScanAsSerial(gs1)) return; // an open serial pick takes the scan
        // Kept for showDueDateInput, which falls back to this scan's best-before date.
        lastGs1 = gs1;

        // An SSCC in the scan activates that SSCC; a pure SSCC scan ends here, a multi-AI scan continues.
        if (isSsccTrackingEnabled(activity, documentHead)
                && gs1.getSscc() != null && !gs1.getSscc().isEmpty()) {
            // Commit pending pieces first.
            gs1Assembler.flush();

            // Stored only after the flush, so the pending pieces are committed before this SSCC
            // becomes active.
            activateSscc(gs1.getSscc());

            // A scan carrying only the SSCC ends here; one with further AIs continues as a product
            // scan under the SSCC just activated.
            if (gs1.getParsedAICount() <= 1) return; // pure SSCC scan — consumed
        }

        boolean autoCombine = CommonFunctions.getBooleanPreference(activity, "automatically_combine_gs1_codes");
        // When the assembler does not stage the code, it falls through and is sent directly.
        if (autoCombine && gs1Assembler.offer(gs1, originalInput)) return; // staged — the assembler dispatches it later

        // Flush before the execute so a previously buffered code is sent first.
        if (!autoCombine) gs1Assembler.flush();
        // With combining on, no flush happens here; the assembler decides when its buffer is
        // dispatched.
        buildAndExecute(gs1, originalInput);
    }

    /**
     * Builds the quick-issue request for a committed GS1 code and executes it. Reads the preferences at
     * dispatch time.
     */
    private void buildAndExecute(GS1 gs1, String originalInput) {
        boolean ssccTrackingEnabled = isSsccTrackingEnabled(activity, documentHead);

        // Reset the saved quick-mode warehouse and location when the document uses a different warehouse.
        Integer savedWarehouseId = CommonFunctions.getIntPreference(activity, "quickmode_warehouse_id");
        // After this reset the location id read below is -1, so the request is sent without a
        // source location and with quickModeLocationIsSet false.
        if (documentHead.location_from_id != null && !documentHead.location_from_id.equals(savedWarehouseId)) {
            CommonFunctions.setIntPreference(activity, "quickmode_warehouse_id", -1);
            CommonFunctions.setStringPreference(activity, "quickmode_location_barcode", "");
            CommonFunctions.setIntPreference(activity, "quickmode_location_id", -1);
        }

        boolean amountEnabled = CommonFunctions.getBooleanPreference(activity, "quickmode_use_amount_in_package");
        boolean useAmountFromGs1 = CommonFunctions.getBooleanPreference(activity, "quickmode_use_amount_from_gs1");
        final boolean automaticallyFillExpected = CommonFunctions.getBooleanPreference(activity, "automatically_fill_expected_amount");

        Integer qmLocFromId = CommonFunctions.getIntPreference(activity, "quickmode_location_id");
        // Null, 0 and the -1 written by the reset all mean no quick-mode location.
        final boolean quickModeLocationIsSet = qmLocFromId != null && qmLocFromId > 0;

        // For GS1 it is the GTIN; for non-GS1 codes it is the scanned code itself.
        String productCode = gs1.isGS1() && gs1.getGtin() != null ? gs1.getGtin() : gs1.getOriginalInput();

        RequestQuickScan requestQuickScan = new RequestQuickScan();
        requestQuickScan.setDocumentHeadId(documentHead.id);
        requestQuickScan.setLocationFromId(quickModeLocationIsSet ? qmLocFromId : null);
        requestQuickScan.setLocationToId(null);
        requestQuickScan.setContent(gs1.getOriginalInput());

        // GS1 fields are only forwarded for an actual GS1 code.
        requestQuickScan.setGs1(gs1.isGS1());
        requestQuickScan.setGtin(gs1.isGS1() ? gs1.getGtin() : null);
        requestQuickScan.setSerial(gs1.isGS1() ? gs1.getSerialOrLot() : null);
        requestQuickScan.setSerialDueDate(gs1.isGS1() ? gs1.getSerialDueDate() : null);
        requestQuickScan.setSerialLot(gs1.isGS1() ? gs1.getLot() : null);
        requestQuickScan.setManufactureDate(gs1.isGS1() ? gs1.getProdDate() : null);
        // The GS1 amount is used only when the setting is on, the code is GS1 and it carries a
        // count.
        requestQuickScan.setGs1Amount(useAmountFromGs1 && gs1.isGS1() && gs1.getCount() != null
                ? CommonFunctions.newBigDecimal(gs1.getCount()) : null);
        // The count flag is only set alongside a GS1 amount.
        requestQuickScan.setGs1AmountIsCount(requestQuickScan.getGs1Amount() != null
                && CommonFunctions.isGs1CountMultipliable(gs1));
        // The "amount in package" flag is only sent when there is no GS1 amount.
        if (requestQuickScan.getGs1Amount() == null && amountEnabled)
            requestQuickScan.setAddAmountInPack(true);

        requestQuickScan.setFillExpectedAmount(automaticallyFillExpected);

        requestQuickScan.setAskAmount(CommonFunctions.getBooleanPreference(activity, "show_amount_input"));

        // The full raw input, possibly several combined scans; the duplicate guard compares this
        // string and a scanned serial answer appends to it.
        requestQuickScan.setBarcodeFull(originalInput);

        requestQuickScan.setProductCode(productCode);

        requestQuickScan.setQuickModeLocationIsSet(quickModeLocationIsSet);

        // Lets the server reply with a product list instead of failing on an ambiguous code.
        requestQuickScan.setProductSelectionSupported(true);

        // With SSCC tracking an active SSCC is required.
        if (ssccTrackingEnabled) {
            String activeSscc = getActiveSscc(activity, documentHead);
            // The scan is dropped, not queued: the SSCC has to be scanned and the product scanned
            // again.
            if (activeSscc == null) {
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.quick_issue_scan_sscc_first))
                        .setPositiveButton(R.string.ok, null)
                        .show();
                return;
            }
            requestQuickScan.setSsccCode(activeSscc);
        }

        execute(requestQuickScan);
    }

    /**
     * Executes one quick-issue request — the initial scan and every follow-up reply. Runs processQuickScan
     * on a worker thread, waits for the result and dispatches on the returned flags: missing location,
     * location switch, success, or a follow-up question.
     */
    public void execute(RequestQuickScan requestQuickScan) {
        // Reject a re-scan of the same barcode when document setting 1082 is on.
        if (requestQuickScan.getBarcodeFull() != null
                && Session.getDocumentSetting(1082, activity.getApplicationContext())
                .getIntValue() == 1
                && scanList.contains(requestQuickScan.getBarcodeFull())) {
            // scanList only gains barcodes once a request finishes without questions, so a
            // follow-up reply never blocks itself.
            listener.onInfoMessage(String.format(activity.getString(R.string.barcode_already_scanned_message),
                    requestQuickScan.getBarcodeFull()));
            return;
        }

        // A fresh single-thread executor per call; the finally block shuts it down on every path,
        // including errors.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            final RequestQuickScan request = requestQuickScan;
            Future<ResponseQuickScan> future = executor.submit(() -> {
                // The service is created on the worker thread, and the blocking execute() runs
                // there as well.
                RestInterface rI = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", activity);
                Response<ResponseQuickScan> response = rI.processQuickScan(request).execute();
                // Passed to the error check for its message; "" when the request has neither
                // serial nor lot.
                String serialOrLot = (request.getSerial() != null) ? request.getSerial() : (request.getSerialLot() != null) ? request.getSerialLot() : "";
                if (!CommonFunctions.requestIsErrorJson(activity, response, request.getBarcodeFull(), serialOrLot))
                    return response.body();
                else
                    return null;
            });

            // The calling thread waits here for the worker's result; the dispatch and dialogs
            // below run on that thread.
            ResponseQuickScan response = future.get();
            if (response != null) {
                // Checked in this order: a missing quick-mode location first, then a location
                // barcode, then success; only the remaining case asks a follow-up.
                if (response.isQuickModeLocationNotSet()) {
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.getString(R.string.quick_mode_location_not_set))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                    return;
                } else if (response.getLocation() != null) {
                    // The scanned barcode was a location: switch the quick-mode location.
                    switchQuickModeLocation(response.getLocation());
                    return;
                } else if (!response.isRequestAdditionalData()) {
                    // Processed without further questions.
                    if (request.getBarcodeFull() != null) {
                        // Every follow-up re-executes the same request, so its barcode is recorded
                        // once, when the server stops asking.
                        scanList.add(request.getBarcodeFull());
                    }
                    listener.onIssued(response, request);
                    return;
                }

                // The server requires user input — audible alert, the stock info, then the follow-up question.
                playErrorSound();
                // Only the serial, not the lot, selects the per-lot part of the stock text.
                String[] stock = buildStockInfo(activity, response, request.getSerial());
                if (response.getQuickScanRequest() != null) {
                    // Keyed by the follow-up request object the dialogs receive and re-execute, so
                    // each dialog finds the stock captured for its own question. The text is null
                    // when no warehouse stock is known.
                    stockTextByRequest.put(response.getQuickScanRequest(), stock != null ? stock[1] : null);
                    stockPanelByRequest.put(response.getQuickScanRequest(), QuickStockPanel.from(response, request.getSerial()));
                }
                // The header is null when buildStockInfo found no warehouse stock; the panel is
                // built again for the host.
                listener.onStockInfo(stock != null ? stock[0] : null, QuickStockPanel.from(response, request.getSerial()));

                processRequiredResponse(response);
            } else {
                // Error response or empty result.
                playErrorSound();
            }
        } catch (Exception e) {
            playErrorSound();
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }
    }

    /** Plays the error sound + vibration when sound notifications are enabled. */
    private void playErrorSound() {
        if (CommonFunctions.getSoundNotificationsPreference(activity)) {
            CommonFunctions.playSoundAndVibrate(activity);
        }
    }

    /** Persists a scan-switched quick-mode location and reports it to the host. */
    private void switchQuickModeLocation(ResponseLocation location) {
        CommonFunctions.setQuickModeLocation(activity, documentHead.location_from_id, location.id,
                location.barcode, location.name);
        DocumentPositionComposableKt.updateQuickModeLocationBarcode(activity);
        listener.onQuickModeLocationChanged(location);
    }

    /** Activates an SSCC for this document — persists it and reports it to the host. */
    public void activateSscc(@NonNull String ssccCode) {
        CommonFunctions.setStringPreference(activity, getQuickModeSsccPreferenceKey(documentHead), ssccCode);
        DocumentPositionComposableKt.updateQuickModeSsccCode(activity);
        listener.onQuickModeSsccChanged(ssccCode);
    }

    /** Deactivates the active SSCC. */
    public void clearSscc() {
        CommonFunctions.setStringPreference(activity, getQuickModeSsccPreferenceKey(documentHead), "");
        DocumentPositionComposableKt.updateQuickModeSsccCode(activity);
        listener.onQuickModeSsccChanged(null);
    }

    /**
     * Dispatches a server follow-up to the matching user prompt, which re-executes once the user answers.
     * If no prompt is required, the request is executed as-is.
     */
    private void processRequiredResponse(ResponseQuickScan response) {
        RequestQuickScan request = response.getQuickScanRequest();
        // Without a follow-up request there is nothing to answer or re-send; a finishing activity
        // must not open dialogs.
        if (request == null || activity.isFinishing()) return;

        // Empty placeholder so the prompts can read product fields without null checks.
        ResponseProduct product = response.getProduct() != null ? response.getProduct() : new ResponseProduct();

        // Order of these checks is the priority when several flags are set; only the first is
        // asked, and the server decides what remains after each re-execute.
        if (response.isRequireProductSelection()) {
            showProductSelection(response, request);
        } else if (response.isRequireInsufficientStockConfirmation()) {
            showInsufficientStockConfirmation(response, request, product);
        } else if (response.isRequireAmount()) {
            showAmountInput(response, request, product);
        } else if (response.isRequireSerial()) {
            showSerialInput(request, product);
        } else if (response.isRequireSerialDueDate()) {
            requestGetSerialDueDate(request, product);
        } else if (response.isRequireSerialDueDateExpiredConfirmation()) {
            showDueDateExpiredConfirmation(request);
        } else if (response.isRequireSerialLot()) {
            showSerialLotInput(request, product);
        } else {
            // No more questions -> send the request.
            execute(request);
        }
    }

    /**
     * Amount input: the positive action adds the entered amount to the row, the neutral action sets the
     * row total.
     */
    private void showAmountInput(ResponseQuickScan response, RequestQuickScan request, ResponseProduct product) {
        if (activity.isFinishing()) return;

        // A missing or non-positive suggestion falls back to 1, e.g. a suggested 0 becomes 1.
        BigDecimal suggestedAmount = response.getSuggestedAmount() != null && response.getSuggestedAmount().signum() > 0 ? response.getSuggestedAmount() : BigDecimal.ONE;
        BigDecimal currentTotal = response.getCurrentAmount() != null ? response.getCurrentAmount() : BigDecimal.ZERO;

        BigDecimal packageAmount = suggestedAmount;

        MultiAmountInput multiAmountInput = new MultiAmountInput(currentTotal, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, activity,
                result -> {
                    // Zero or negative entries send nothing.
                    if (result != null && result.signum() > 0) {
                        request.setAmount(result);
                        // Add this amount to the row (not overwrite the total).
                        request.setAmountIsTotal(false);
                        // An explicitly entered amount is not multiplied by a GS1 count.
                        request.setGs1AmountIsCount(false);
                        execute(request);
                    }
                },
                // "Set this total": only when it differs from the current total.
                result -> {
                    // Zero is allowed here, setting the row total to 0; a value equal to the
                    // current total is ignored, e.g. current 5 and entered 5 sends nothing.
                    if (result != null && result.signum() >= 0 && result.compareTo(currentTotal) != 0) {
                        request.setAmount(result);
                        request.setAmountIsTotal(true);
                        request.setGs1AmountIsCount(false);
                        execute(request);
                    }
                },
                () -> {
                },
                BigDecimal.ZERO,
                packageAmount,
                product);
        multiAmountInput.setUnitOfMeasure(null, null, null);
        multiAmountInput.setTitle(response.getAvailableAmount() != null
                ? String.format(activity.getString(R.string.quick_issue_amount_title_with_stock),
                CommonFunctions.getFormatedValue(response.getAvailableAmount()))
                : activity.getString(R.string.quick_issue_amount_title));
        multiAmountInput.setStockPanel(stockPanelByRequest.get(request));
        multiAmountInput.show();
    }

    /** Shows the product-selection list and re-executes with the picked {@code productId}. */
    private void showProductSelection(ResponseQuickScan response, RequestQuickScan request) {
        ResponseProductList productResponse = new ResponseProductList();
        if (response.getProductList() != null) {
            productResponse.productList.addAll(response.getProductList());
        }
        CommonFunctions.getProductListDialog(activity, productResponse, item -> {
            request.setProductId(item.id);
            execute(request);
        }).show();
    }

    /**
     * Asks whether to issue the available amount when the stock is insufficient; on YES the request is
     * re-executed with that amount.
     */
    private void showInsufficientStockConfirmation(ResponseQuickScan response, RequestQuickScan request, ResponseProduct product) {
        BigDecimal availableAmount = response.getAvailableAmount() != null ? response.getAvailableAmount() : BigDecimal.ZERO;

        String productText = (product.code != null ? product.code : "") + (product.name != null ? " - " + product.name : "");
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.position_details_negative_stock_not_allowed_title))
                .setMessage(String.format(activity.getString(R.string.quick_issue_insufficient_stock_question), productText,
                        CommonFunctions.getFormatedValue(availableAmount), product.unit_of_measure != null ? product.unit_of_measure : "")
                        + (stockTextByRequest.get(request) != null ? "\n\n" + stockTextByRequest.get(request) : ""))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // With no available amount in the response, 0 is sent.
                    request.setAmount(availableAmount);
                    request.setAmountIsTotal(false);
                    request.setSetAmount(true);
                    execute(request);
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Serial input. With a source location the available serials on that location are fetched and offered
     * in a pick dialog; otherwise, a manual input is shown. A failed fetch degrades to an empty list.
     */
    private void showSerialInput(RequestQuickScan request, ResponseProduct product) {
        Integer locationFromId = request.getLocationFromId();
        // Without a source location there is no stock list to fetch, so the serial is typed in.
        if (locationFromId == null || locationFromId <= 0) {
            showSerialManualInput(request, product);
            return;
        }
        RestInterface rI = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", activity);
        // Asynchronous; the pick dialog opens from the callback, not from this method.
        rI.getStockDataAllSerials(product.id, locationFromId, documentHead.id).enqueue(new Callback<List<ResponseStockAllSerials>>() {
            @Override
            public void onResponse(@NonNull Call<List<ResponseStockAllSerials>> call, @NonNull Response<List<ResponseStockAllSerials>> response) {
                List<ResponseStockAllSerials> serials = new ArrayList<>();
                if (response.isSuccessful() && response.body() != null) {
                    serials.addAll(response.body());
                }
                showSerialPickDialog(request, product, serials);
            }

            @Override
            public void onFailure(@NonNull Call<List<ResponseStockAllSerials>> call, @NonNull Throwable t) {
                // An empty list makes the pick dialog fall back to manual input.
                showSerialPickDialog(request, product, new ArrayList<>());
            }
        });
    }

    /**
     * Builds the serial quick-pick from the fetched list; selecting an entry re-executes the request with
     * that serial. Falls back to manual input when no usable serial is listed.
     */
    private void showSerialPickDialog(RequestQuickScan request, ResponseProduct product, List<ResponseStockAllSerials> serials) {
        if (activity.isFinishing()) return;
        // With an active SSCC only serials inside that SSCC are offered; otherwise only serials outside any SSCC.
        String activeSscc = isSsccTrackingEnabled(activity, documentHead)
                ? getActiveSscc(activity, documentHead) : null;
        List<ResponseStockAllSerials> candidates = new ArrayList<>();
        for (ResponseStockAllSerials item : serials) {
            // Only non-empty serials with a positive amount qualify; the SSCC code is matched
            // case-insensitively.
            if (item != null && item.serial != null && !item.serial.isEmpty()
                    && item.amount != null && item.amount.compareTo(BigDecimal.ZERO) > 0
                    && (activeSscc == null
                    ? item.id_SSCC == null
                    : item.SSCC_code != null && item.SSCC_code.equalsIgnoreCase(activeSscc))) {
                candidates.add(item);
            }
        }
        if (candidates.isEmpty()) {
            showSerialManualInput(request, product);
            return;
        }
        // Earliest due date first, serials without a due date last, then by serial.
        Collections.sort(candidates, (a, b) -> {
            // Due dates are compared as strings, which orders them correctly only for the
            // yyyy-MM-dd form formatDueDateForUi also expects.
            String dueA = a.serial_due_date == null ? "" : a.serial_due_date;
            String dueB = b.serial_due_date == null ? "" : b.serial_due_date;
            if (dueA.isEmpty() != dueB.isEmpty()) {
                return dueA.isEmpty() ? 1 : -1;
            }
            int byDue = dueA.compareTo(dueB);
            return byDue != 0 ? byDue : a.serial.compareToIgnoreCase(b.serial);
        });

        // A single candidate is picked automatically when document setting 1113 is on.
        if (candidates.size() == 1 && Session.getDocumentSetting(1113,
                activity.getApplicationContext()).getIntValue() == 1) {
            // An automatic pick never shows the dialog, so scan-as-serial is not armed for it.
            request.setSerial(candidates.get(0).serial);
            execute(request);
            return;
        }

        String[] items = new String[candidates.size()];
        for (int i = 0; i < candidates.size(); i++) {
            ResponseStockAllSerials source = candidates.get(i);
            String due = formatDueDateForUi(source.serial_due_date);
            // Each entry reads as the serial, its amount in brackets, then the due date as
            // dd.MM.yyyy when present.
            items[i] = source.serial + "   (" + CommonFunctions.getFormatedValue(source.amount) + ")"
                    + (due.isEmpty() ? "" : "   " + due);
        }
        // One pick dialog at a time — further picks wait until the current one closes.
        if (serialPickDialog != null && serialPickDialog.isShowing()) {
            // The raw list is captured and filtered again when the pick runs, so a changed active
            // SSCC applies by then.
            deferredAfterSerialPick.add(() -> showSerialPickDialog(request, product, serials));
            return;
        }
        // Arm scan-as-serial: the candidate set and the request to answer.
        serialPickRequest = request;
        // Armed only for a dialog that is actually shown; the candidates are the listed serials,
        // not the display strings.
        serialPickCandidates.clear();
        for (ResponseStockAllSerials source : candidates) {
            serialPickCandidates.add(source.serial);
        }
        String scanHint = String.format(activity.getString(R.string.quick_issue_select_lot_title),
                getQuickModeLocationBarcode(activity));
        AlertDialog.Builder pickBuilder = new AlertDialog.Builder(activity);
        if (stockPanelByRequest.get(request) != null) {
            pickBuilder.setCustomTitle(buildDialogHeaderWithStock(scanHint, stockPanelByRequest.get(request)));
        } else {
            pickBuilder.setTitle(scanHint);
        }
        serialPickDialog = pickBuilder
                .setItems(items, (dialog, which) -> {
                    request.setSerial(candidates.get(which).serial);
                    execute(request);
                })
                .setNeutralButton(R.string.quick_issue_enter_manually, (dialog, which) -> showSerialManualInput(request, product))
                .setNegativeButton(R.string.cancel, null)
                // Disarm on any dismissal and run the next deferred pick.
                .setOnDismissListener(dialog -> {
                    // Disarmed first; the next deferred pick re-arms with its own request and
                    // candidates.
                    serialPickDialog = null;
                    serialPickRequest = null;
                    if (!deferredAfterSerialPick.isEmpty() && !activity.isFinishing()) {
                        // One deferred pick per dismissal; its own dismissal runs the next.
                        deferredAfterSerialPick.remove(0).run();
                    }
                })
                .show();
    }

    /** The listed serial matching {@code scannedSerial} case-insensitively; null when not listed. */
    private String findListedSerial(String scannedSerial) {
        for (String listed : serialPickCandidates) {
            if (listed.equalsIgnoreCase(scannedSerial)) return listed;
        }
        return null;
    }

    /**
     * While a serial pick dialog is open, a scan answers it as the chosen serial. A GS1 scan with a GTIN
     * whose serial is not listed is not consumed. Returns true when the scan was consumed.
     */
    private boolean consumeScanAsSerial(GS1 gs1) {
        // Armed only while the pick dialog is showing and has a request to answer.
        if (serialPickDialog == null || !serialPickDialog.isShowing() || serialPickRequest == null) return false;
        // A GS1 scan with a GTIN is treated as a product scan: if its serial is not listed it
        // passes on to normal handling while the dialog stays open.
        boolean gs1Attempted = gs1.isGS1() && gs1.getGtin() != null && !gs1.getGtin().isEmpty();
        // GS1 scans answer with their serial or lot, plain scans with the whole input.
        String raw = gs1.isGS1() ? gs1.getSerialOrLot() : gs1.getOriginalInput();
        if (raw == null || raw.trim().isEmpty()) return false;

        String committed = raw.trim();
        String listed = findListedSerial(committed);
        // A plain scan whose serial is still not listed is consumed as typed; only the GTIN case
        // above is handed back.
        if (listed == null && !gs1.isGS1()) {
            // A plain scan may still be a GS1 fragment carrying a listed serial.
            try {
                GS1 deep = new GS1Parser().parseGs1Fragment(gs1.getOriginalInput(), activity);
                String deepSerial = (deep != null && deep.isGS1()) ? deep.getSerialOrLot() : null;
                if (deepSerial != null && !deepSerial.trim().isEmpty()) {
                    listed = findListedSerial(deepSerial.trim());
                }
            } catch (Exception ignored) {
                // not a parsable fragment — keep the scan as typed
            }
        }
        if (listed == null && gs1Attempted) {
            return false;
        }

        // Copied first, because dismissing the dialog disarms the pick and clears
        // serialPickRequest.
        RequestQuickScan pickedFrom = serialPickRequest;
        serialPickDialog.dismiss();
        pickedFrom.setSerial(listed != null ? listed : committed);
        String barcodeFull = pickedFrom.getBarcodeFull() != null ? pickedFrom.getBarcodeFull() : "";
        // Only the first answer is appended, e.g. "A" answered by "B" becomes "A ++ B"; the
        // duplicate guard then sees the combined string.
        if (!barcodeFull.contains(SECOND_SCAN_MARK)) {
            pickedFrom.setBarcodeFull(barcodeFull + SECOND_SCAN_MARK + gs1.getOriginalInput().trim());
        }
        execute(pickedFrom);
        return true;
    }

    /**
     * Formats a server date (yyyy-MM-dd) as dd.MM.yyyy; empty when absent, the input unchanged when
     * unparsable.
     */
    private static String formatDueDateForUi(String serialDueDate) {
        if (serialDueDate == null || serialDueDate.isEmpty()) return "";
        try {
            // A new formatter on each call; Locale.US keeps the digits and pattern fixed
            // regardless of the device locale.
            Date date = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(serialDueDate);
            return date != null ? new SimpleDateFormat("dd.MM.yyyy", java.util.Locale.US).format(date) : serialDueDate;
        } catch (ParseException pe) {
            return serialDueDate;
        }
    }

    /** Manual serial input. */
    private void showSerialManualInput(RequestQuickScan request, ResponseProduct product) {
        if (activity.isFinishing()) return;
        InputDetailDialog inputDetailDialog = new InputDetailDialog(activity, product, input -> {
            // Empty input sends nothing.
            if (input != null && !input.isEmpty()) {
                request.setSerial(input);
                execute(request);
            }
        }, null, true, "");
        if (stockPanelByRequest.get(request) != null) {
            inputDetailDialog.setHeaderView(buildDialogHeaderWithStock(null, stockPanelByRequest.get(request)));
        }
        inputDetailDialog.show();
    }

    /** Fetches the due date of the serial (or lot), then prompts for it. */
    private void requestGetSerialDueDate(RequestQuickScan requestQuickScan, ResponseProduct product) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            Future<ResponseProductSerial> future = executor.submit(() -> {
                RestMasterInterface rM = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", activity);
                // The serial is preferred; the lot is used only when no serial is set.
                Response<ResponseProductSerial> response = rM.getProductSerialDueDate(product.id, requestQuickScan.getSerial() != null ? requestQuickScan.getSerial() : requestQuickScan.getSerialLot()).execute();
                if (!CommonFunctions.requestIsErrorJson(activity, response))
                    return response.body();
                else
                    return null;
            });

            ResponseProductSerial responseProductSerial = future.get();
            // On an error result no picker is shown and the request is not re-sent.
            if (responseProductSerial != null) {
                showDueDateInput(requestQuickScan, product, responseProductSerial);
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Due-date picker, pre-set to the fetched due date, else the last scanned GS1 best-before date.
     */
    private void showDueDateInput(RequestQuickScan request, ResponseProduct product, ResponseProductSerial responseProductSerial) {
        if (activity.isFinishing()) return;

        DatePicker datePicker = new DatePicker(activity);
        Date initialDate;

        // The fetched due date wins over the best-before date of the last scan.
        if (responseProductSerial != null && responseProductSerial.getSerialDueDate() != null) {
            initialDate = responseProductSerial.getSerialDueDate();
        } else if (lastGs1 != null && lastGs1.getBestBeforeDate() != null) {
            initialDate = CommonFunctions.getGs1DateFormat(lastGs1.getBestBeforeDate());
        } else {
            initialDate = null;
        }
        // Without an initial date the picker keeps its default date.
        if (initialDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(initialDate);
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        CustomDatePicker customDatePicker = new CustomDatePicker(datePicker, activity,
                date -> {
                    request.setSerialDueDate(CustomDatePicker.getDateFromDatePicker(date));
                    execute(request);
                }, () -> {
        }, null);
        customDatePicker.setTitle(String.format(activity.getString(R.string.alert_box_date_picker_title), activity.getString(R.string.alert_box_date_picker_title_appendix)));
        customDatePicker.setShowGs1Format(true);
        customDatePicker.show();
    }

    /** Confirms accepting an expired due date; on YES the request is re-executed with the warning ignored. */
    private void showDueDateExpiredConfirmation(RequestQuickScan request) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.serial_due_date_expired_warning)
                        + (stockTextByRequest.get(request) != null ? "\n\n" + stockTextByRequest.get(request) : ""))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // The request is re-sent with the expiry warning suppressed; the server is not
                    // asked about it again.
                    request.setIgnoreDueDateExpired(true);
                    execute(request);
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /** Free-text input for a required lot. */
    private void showSerialLotInput(RequestQuickScan request, ResponseProduct product) {
        if (activity.isFinishing()) return;
        InputDetailDialog inputDetailDialog = new InputDetailDialog(activity, product, input -> {
            if (input != null && !input.isEmpty()) {
                // Empty input sends nothing, and the lot, not the serial, is set.
                request.setSerialLot(input);
                execute(request);
            }
        });
        if (stockPanelByRequest.get(request) != null) {
            inputDetailDialog.setHeaderView(buildDialogHeaderWithStock(null, stockPanelByRequest.get(request)));
        }
        inputDetailDialog.show();
    }
}
