/*
 * Offers the document's packaging products as a pick list and adds the chosen one as a new
 * position, then reports the outcome once through Listener.onDone. show() loads the product list;
 * a load error or empty body ends with proceed false, an empty list ends with proceed true and no
 * dialog, and otherwise showDialog builds one clickable row per product with a search filter and a
 * skip button. A tap, a scanner callback or a keyed scan ending in Enter picks a product, found
 * locally by code or barcode or by a server lookup of its id, and addPosition creates a position
 * of amount 1. The shared requestInProgress flag blocks taps, skip and scans while a request runs,
 * and finished makes onDone fire once whether the dialog closes by dismiss or directly.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.BarcodeScanInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;

public class PackagingDialog
{
    /**
     * Gets the single result: positionsAdded is 1 only when a position was created and its
     * response had a body, otherwise 0; proceed is false after a load error or a failed create,
     * and true after skip, an empty list or a create.
     */
    public interface Listener
    {
        void onDone(int positionsAdded, boolean proceed);
    }

    private final Activity activity;
    private final ResponseDocumentHead documentHead;
    private final Listener listener;

    private AlertDialog alertDialog;
    private Button btnSkip;
    private SearchView searchView;
    private TextView tvNoResults;

    /**
     * Replaced by the loaded list in showDialog; scan lookups search only this list, so a product
     * the server knows but the list lacks is rejected.
     */
    private List<ResponseProduct> packagingList = new ArrayList<>();
    /**
     * Each row carries its product as its tag, so filterRows can read the product back from the
     * view.
     */
    private final List<View> rowViews = new ArrayList<>();

    /**
     * Changed only through setBusy; while true, row taps, the skip button and scans are ignored.
     */
    private boolean requestInProgress = false;
    /**
     * Set by finish; onBarcodeScanned also checks it so no scan is handled after the result went
     * out.
     */
    private boolean finished = false;
    /**
     * Characters from key events collected until Enter; it is cleared after each Enter, when the
     * search box loses focus, and after a typing pause in the search box.
     */
    private String scanBuffer = "";
    /**
     * A scanner sends the keys of one code in a burst. In the search box, a key that comes after a
     * longer pause was typed by hand.
     */
    private static final long SCAN_KEY_GAP_MS = 100;
    /**
     * Event time of the previous ACTION_DOWN, compared against SCAN_KEY_GAP_MS.
     */
    private long lastKeyDownTime = 0;
    /**
     * The result values are stored by close so the dismiss listener can pass them to finish.
     */
    private int resultPositionsAdded = 0;
    private boolean resultProceed = false;

    private Runnable afterClose = null; // when set, run after the dialog is dismissed, before finish

    public PackagingDialog(Activity activity, ResponseDocumentHead documentHead, Listener listener)
    {
        this.activity = activity;
        this.documentHead = documentHead;
        this.listener = listener;
    }

    public void show()
    {
        // An empty search text loads the whole list, up to the limit, in one request; later
        // searching only filters these rows locally.
        requestPackagingList("", new Callback<ResponseProductList>()
        {
            @Override
            public void onResponse(Call<ResponseProductList> call, Response<ResponseProductList> response)
            {
                // When the activity is finishing, nothing is shown and finish is not called, so
                // the listener gets no result.
                if (activity.isFinishing()) return;
                if (CommonFunctions.requestIsErrorJson(activity, response))
                {
                    finish(0, false);
                    return;
                }
                if (response.body() == null)
                {
                    AlertDialog dlg = CommonFunctions.getAlertWithMessage(
                            activity.getString(R.string.packaging_dialog_load_error), null,
                            R.drawable.ic_warning_white_48dp, activity, null);
                    if (dlg != null) dlg.show();
                    finish(0, false);
                    return;
                }

                List<ResponseProduct> list = response.body().productList;
                // With nothing to offer, the flow continues with proceed true and the dialog is
                // never built.
                if (list == null || list.isEmpty()) finish(0, true);
                else showDialog(list);
            }

            @Override
            public void onFailure(Call<ResponseProductList> call, Throwable t)
            {
                CommonFunctions.requestShowFailure(activity, t);
                finish(0, false);
            }
        });
    }

    /**
     * Products beyond this count never appear as rows and cannot be matched by a scan, since both
     * lookups search only the loaded list.
     */
    private static final int PACKAGING_LIST_LIMIT = 200;

    private void requestPackagingList(String searchText, Callback<ResponseProductList> callback)
    {
        RestMasterInterface restMasterInterface =
                WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", activity);
        // Offset 0, the limit, the search text and the document's customer id vary with the call;
        // the remaining arguments are fixed.
        Call<ResponseProductList> call = restMasterInterface.getProductList(
                0, PACKAGING_LIST_LIMIT, searchText,
                null, null, true,
                documentHead.customer_id, true);
        call.enqueue(callback);
    }

    private void showDialog(List<ResponseProduct> list)
    {
        packagingList = list;

        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.alert_packaging_list, null);
        ScrollView svRows = content.findViewById(R.id.alert_packaging_list_sv_rows);
        LinearLayout llRows = content.findViewById(R.id.alert_packaging_list_ll_rows);
        btnSkip = content.findViewById(R.id.alert_packaging_list_btn_skip);
        searchView = content.findViewById(R.id.alert_packaging_list_search);
        tvNoResults = content.findViewById(R.id.alert_packaging_list_tv_no_results);

        for (ResponseProduct product : list)
        {
            View row = inflater.inflate(R.layout.alert_packaging_list_row, llRows, false);
            TextView tvName = row.findViewById(R.id.alert_packaging_list_row_tv_name);
            TextView tvCode = row.findViewById(R.id.alert_packaging_list_row_tv_code);
            tvName.setText(product.name);
            tvCode.setText(product.code);
            // The code line is hidden for a null or empty code, so such rows show only the name.
            tvCode.setVisibility(product.code != null && !product.code.isEmpty()
                    ? View.VISIBLE : View.GONE);

            row.findViewById(R.id.alert_packaging_list_row_ll_item).setOnClickListener(v ->
            {
                // Setting busy before the request starts makes a second tap during the request
                // return here.
                if (requestInProgress) return;
                setBusy(true);
                addPosition(product);
            });

            row.setTag(product);
            rowViews.add(row);
            llRows.addView(row);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // On submit: hide keyboard, keep list
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                filterRows(newText);
                return true;
            }
        });
        // Losing focus drops half-collected characters so they do not prefix the next scan.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus) scanBuffer = "";
        });

        // The scroll view has no height until laid out; the listener waits for a non-zero height
        // and removes itself, so the minimum height is set once.
        svRows.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (svRows.getHeight() == 0) return;
                svRows.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Keep the row container at least as tall as the scroll view
                llRows.setMinimumHeight(svRows.getHeight());
            }
        });

        alertDialog = new AlertDialog.Builder(activity).setView(content).create();
        alertDialog.setCanceledOnTouchOutside(false);
        // The keyboard stays hidden when the dialog opens, and the window resizes for it if the
        // search box is used.
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        btnSkip.setOnClickListener(v ->
        {
            if (requestInProgress) return;
            close(0, true, null);
        });

        alertDialog.setOnKeyListener((dialog, keyCode, event) -> onScannerKey(keyCode, event));

        // If the activity is finishing, the dialog is not shown, the barcode listener is not
        // swapped, and no result is reported.
        if (activity.isFinishing()) return;
        // The current barcode listener is suspended and its interface saved, and scans are routed
        // to onBarcodeScanned on the UI thread while the dialog is open.
        BarcodeScanFlow.suspendBarcodeListener();
        BarcodeScanInterface suspendedScanInterface = BarcodeScanFlow.Companion.getSuspendedBarcodeScanInterface();
        BarcodeScanFlow.setBarcodeListener(code -> activity.runOnUiThread(() -> onBarcodeScanned(code)), activity);
        // The saved listener is restored before afterClose runs, so any follow-up message sees the
        // normal scan handling, and finish then reports the stored result.
        alertDialog.setOnDismissListener(dialog ->
        {
            BarcodeScanFlow.Companion.setSuspendedBarcodeScanInterface(suspendedScanInterface);
            BarcodeScanFlow.restoreBarcodeListener();
            if (afterClose != null) afterClose.run();
            finish(resultPositionsAdded, resultProceed);
        });
        alertDialog.show();
    }

    private boolean onScannerKey(int keyCode, KeyEvent event)
    {
        // When this flag is off, keys pass through unhandled and the buffer is left unchanged.
        if (!IFC.scanDispatchHookEnabled) return false;
        if (event == null) return false;
        boolean searchFocused = searchView != null && searchView.hasFocus();
        // In the search box, a key after a pause starts the buffer over, so letters typed by hand
        // neither prefix the next scan nor make their Enter count as one.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // For example, with the search box focused, a key at 1150 ms after one at 1000 ms is a
            // 150 ms gap above 100, so the buffer restarts; scanner keys 20 ms apart keep adding
            // to it.
            if (searchFocused && event.getEventTime() - lastKeyDownTime > SCAN_KEY_GAP_MS) scanBuffer = "";
            lastKeyDownTime = event.getEventTime();
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
            // Enter with an empty buffer passes through, so a hand-typed search can still be
            // submitted.
            if (scanBuffer.isEmpty()) return false;
            // Both the down and up of Enter are consumed, but the code is handled only on
            // ACTION_UP, so one scan is processed once.
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                String code = scanBuffer;
                scanBuffer = "";
                if (searchFocused) removeScannedTextFromSearch(code);
                onBarcodeScanned(code);
            }
            return true;
        }

        // Keys with no printable character, such as shift, give 0 and pass through without
        // touching the buffer.
        int unicode = event.getUnicodeChar(event.getMetaState());
        if (unicode == 0) return false;
        // Only ACTION_DOWN appends, so each key adds its character once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) scanBuffer += (char) unicode;
        // While typing into the search bar, do not consume (so the IME also gets the key);
        // removeScannedTextFromSearch() tidies the scanned code out again on ACTION_UP.
        return !searchFocused;
    }

    private void removeScannedTextFromSearch(String code)
    {
        String query = searchView.getQuery().toString();
        // The code is cut only from the end, e.g. query "box123" with code "123" becomes "box";
        // the changed text also refilters the rows, and passing false does not submit.
        if (!query.endsWith(code)) return;
        searchView.setQuery(query.substring(0, query.length() - code.length()), false);
    }

    private void filterRows(String query)
    {
        int visible = 0;
        for (View row : rowViews)
        {
            ResponseProduct product = (ResponseProduct) row.getTag();
            boolean match = matchesSearch(product, query);
            row.setVisibility(match ? View.VISIBLE : View.GONE);
            if (match) visible++;
        }
        // The no-results text is shown only when the filter hides every row.
        tvNoResults.setVisibility(visible == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Every whitespace-separated word of the query must occur as a substring of the joined name,
     * code and default barcode, e.g. "kart 40" matches the name "Karton 40x30".
     */
    private static boolean matchesSearch(ResponseProduct product, String query)
    {
        String q = normalizeForSearch(query);
        // An empty or whitespace-only query keeps every row visible.
        if (q.isEmpty()) return true;
        String haystack = normalizeForSearch(product.name) + " "
                + normalizeForSearch(product.code) + " "
                + normalizeForSearch(product.default_barcode);
        for (String word : q.split("\\s+"))
        {
            if (!haystack.contains(word)) return false;
        }
        return true;
    }

    private static String normalizeForSearch(String value)
    {
        if (value == null) return "";
        // NFD splits accented letters into base plus marks and the marks are removed, so "Škatla"
        // becomes "Skatla"; đ and Đ do not decompose and are mapped explicitly.
        value = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        value = value.replace('\u0111', 'd').replace('\u0110', 'D');
        return value.toLowerCase(Locale.ROOT).trim();
    }

    private void onBarcodeScanned(String barcode)
    {
        // Scans are dropped while a request runs, after the result was sent, or when the dialog is
        // not showing.
        if (requestInProgress || finished || alertDialog == null
                || !alertDialog.isShowing() || activity.isFinishing()) return;
        if (barcode == null || barcode.trim().isEmpty()) return;
        String code = barcode.trim();

        GS1Parser gs1Parser = new GS1Parser();
        GS1 gs1 = gs1Parser.parse(code, activity.getApplicationContext());
        // A GS1 code with a GTIN is looked up by its GTIN; any other code is looked up as trimmed.
        if (gs1 != null && gs1.isGS1() && gs1.getGtin() != null && !gs1.getGtin().isEmpty())
            code = gs1.getGtin();

        // Busy is set before either path, so a second scan during the server lookup is ignored.
        setBusy(true);
        ResponseProduct local = findScannedPackaging(packagingList, code);
        if (local == null)
        {
            RestMasterInterface restMasterInterface =
                    WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", activity);
            // The server reports which product the code belongs to; it is accepted only if that
            // product id is in the loaded list.
            Call<ResponseProductOrLocation> call = restMasterInterface.checkIfProductOrLocation(code);
            final String scannedCode = code;
            call.enqueue(new Callback<ResponseProductOrLocation>()
            {
                @Override
                public void onResponse(Call<ResponseProductOrLocation> call, Response<ResponseProductOrLocation> response)
                {
                    if (activity.isFinishing()) return;
                    if (CommonFunctions.requestIsErrorJson(activity, response))
                    {
                        setBusy(false);
                        return;
                    }
                    ResponseProduct product = response.body() == null
                            ? null
                            : findPackagingById(packagingList, response.body().id_product);
                    if (product == null)
                    {
                        // An unknown code or a product outside the list gives a warning, and
                        // clearing busy lets the next scan through.
                        showNotAllowedPackaging(scannedCode);
                        setBusy(false);
                    }
                    else addPosition(product);
                }

                @Override
                public void onFailure(Call<ResponseProductOrLocation> call, Throwable t)
                {
                    CommonFunctions.requestShowFailure(activity, t);
                    setBusy(false);
                }
            });
            return;
        }

        addPosition(local);
    }

    /**
     * Exact matches on code or default barcode are tried across the whole list before
     * case-insensitive ones, so for entries "abc" then "ABC" a scan of "ABC" picks the second.
     */
    static ResponseProduct findScannedPackaging(List<ResponseProduct> packagingList, String scannedCode)
    {
        if (packagingList == null || scannedCode == null) return null;
        String code = scannedCode.trim();
        if (code.isEmpty()) return null;

        for (ResponseProduct product : packagingList)
        {
            if (code.equals(trimmed(product.code)) || code.equals(trimmed(product.default_barcode)))
                return product;
        }
        for (ResponseProduct product : packagingList)
        {
            if (code.equalsIgnoreCase(trimmed(product.code)) || code.equalsIgnoreCase(trimmed(product.default_barcode)))
                return product;
        }
        return null;
    }

    static ResponseProduct findPackagingById(List<ResponseProduct> packagingList, Integer productId)
    {
        if (packagingList == null || productId == null) return null;
        for (ResponseProduct product : packagingList)
        {
            // The boxed id is unboxed and compared by value, not by reference.
            if (product.id == productId.intValue()) return product;
        }
        return null;
    }

    private static String trimmed(String value)
    {
        return value == null ? null : value.trim();
    }

    private void showNotAllowedPackaging(String scannedCode)
    {
        if (CommonFunctions.getSoundNotificationsPreference(activity))
            CommonFunctions.playSoundAndVibrate(activity);
        AlertDialog dlg = CommonFunctions.getAlertWithMessage(
                activity.getString(R.string.packaging_dialog_scan_not_allowed, scannedCode),
                null, R.drawable.ic_warning_white_48dp, activity, null);
        if (dlg != null && !activity.isFinishing()) dlg.show();
    }

    private void addPosition(ResponseProduct product)
    {
        // The position carries amount 1, the document head, the chosen product and the current
        // worker; id, detail id and target location stay null.
        RequestDocumentPosition req = new RequestDocumentPosition();
        req.id_worker = Session.getWorker(activity.getApplicationContext()).getId_user();
        req.id = null;
        req.document_position_detail_id = null;
        req.add_to_unlinked_service_position = true;
        req.new_amount = BigDecimal.ONE;
        req.id_document_head = documentHead.id;
        req.id_product = product.id;
        req.id_location_to = null;

        RestInterface restInterface =
                WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", activity);
        Call<ResponseDocumentPositionDetail> call = restInterface.createNewDocumentPosition(req);
        call.enqueue(new Callback<ResponseDocumentPositionDetail>()
        {
            @Override
            public void onResponse(Call<ResponseDocumentPositionDetail> call,
                                   Response<ResponseDocumentPositionDetail> response)
            {
                if (activity.isFinishing()) return;
                if (CommonFunctions.requestIsErrorJson(activity, response))
                {
                    setBusy(false);
                    return;
                }
                // A successful call with no body counts as 0 positions added but still continues
                // with proceed true.
                close(response.body() != null ? 1 : 0, true, null);
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionDetail> call, Throwable t)
            {
                // The failure message is held until after the dismiss, so it shows over the
                // activity rather than the closing dialog.
                Runnable afterCloseAction = () ->
                        CommonFunctions.requestShowFailure(activity, t);
                close(0, false, afterCloseAction);
            }
        });
    }

    /**
     * Besides blocking taps and scans, busy also turns off skip and cancel, so the dialog cannot
     * be closed during a request.
     */
    private void setBusy(boolean busy)
    {
        requestInProgress = busy;
        if (btnSkip != null) btnSkip.setEnabled(!busy);
        if (alertDialog != null) alertDialog.setCancelable(!busy);
    }

    /**
     * The results and follow-up action are stored before dismiss because the dismiss listener
     * reads them; if the dialog is not showing, the action and finish run here directly.
     */
    private void close(int positionsAdded, boolean proceed, Runnable afterCloseAction)
    {
        this.resultPositionsAdded = positionsAdded;
        this.resultProceed = proceed;
        this.afterClose = afterCloseAction;
        hideKeyboard();
        if (alertDialog == null || !alertDialog.isShowing()) {
            if (afterCloseAction != null) afterCloseAction.run();
            finish(positionsAdded, proceed);
        } else {
            alertDialog.dismiss();
        }
    }

    private void hideKeyboard()
    {
        if (searchView == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Only the first call reaches the listener; later calls from close or the dismiss listener
     * return at once.
     */
    private void finish(int positionsAdded, boolean proceed)
    {
        if (finished) return;
        finished = true;
        listener.onDone(positionsAdded, proceed);
    }
}
