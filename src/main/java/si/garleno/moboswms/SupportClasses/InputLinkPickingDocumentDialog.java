/*
 * Presents a dialog for finding picking documents by typed text, barcode scan, route plan and
 * delivery method, and either hands a tapped document to PickingDocumentSelectionListener or links
 * and unlinks checked documents against the current document head on the server. The window
 * actually shown is an inner AlertDialog built in the constructor, so callers must go through
 * show() and setTitle(). Typing is debounced on a single-thread scheduler, while submits and
 * filter changes request at once. Each request first loads ERP settings synchronously, then
 * fetches a page of 20 that replaces or extends the list. Checkbox changes pass through chained
 * server checks before the link update, and refusals roll the checkbox back.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.BarcodeScanInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.adapters.CargoOvershipRecyclerAdapter;
import si.garleno.moboswms.adapters.PickingDocumentRecyclerAdapter;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseCargoListProductOvership;
import si.garleno.moboswms.domain.response.ResponseDeliveryMethod;
import si.garleno.moboswms.domain.response.ResponseDocumentErpSetting;
import si.garleno.moboswms.domain.response.ResponseDocumentSettingList;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponsePickingDocumentList;
import si.garleno.moboswms.domain.response.ResponseRoutePlan;

public class InputLinkPickingDocumentDialog extends AlertDialog {

    @BindView(R.id.dialog_link_sp_delivery_method)
    Spinner spDeliveryMethod;
    @BindView(R.id.dialog_input_picking_document_circular_indicator)
    CircularProgressIndicator circularIndicator;
    @BindView(R.id.dialog_link_picking_document_rv_location_list)
    RecyclerView rvPickingDocumentList;
    @BindView(R.id.dialog_link_picking_document_search)
    SearchView searchView;
    @BindView(R.id.dialog_link_route_plan_search)
    SearchView routePlanSearchView;
    @BindView(R.id.dialog_link_cb_search_for_product)
    AppCompatCheckBox cbSearchAlsoByItem;
    @BindView(R.id.dialog_link_route_plan_search_ll)
    LinearLayout llRoutePlanSearch;
    @BindView(R.id.dialog_link_picking_document_tv_count)
    TextView tvCount;
    @BindView(R.id.dialog_link_picking_document_tv_empty_list)
    TextView tvEmptyList;
    @BindView(R.id.dialog_link_picking_document_tv_limit_warning)
    TextView tvLimitWarning;
    @BindView(R.id.dialog_link_picking_document_switcher)
    ViewSwitcher vsSwitcher;

    /**
     * Drives the circular countdown shown while a debounced search waits; it is reused and
     * restarted by startTimer instead of being recreated while the indicator is visible.
     */
    private CountDownTimer countDownTimer;

    private Activity mActivity;

    /**
     * The dialog the user actually sees; this instance only serves to inflate and bind the layout,
     * and show(), setTitle() and every selection path act on mDialog.
     */
    private AlertDialog mDialog;
    private DialogListener mListener;
    private PickingDocumentSelectionListener mSelectListener;
    /**
     * Single-thread scheduler for debounced searches; mScheduledFuture holds the pending task so a
     * newer keystroke can cancel it before it fires.
     */
    private ScheduledExecutorService mScheduleExecutor;
    private ScheduledFuture<?> mScheduledFuture;

    private PickingDocumentRecyclerAdapter mPickingDocumentAdapter;
    private PickingDocumentRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    private PickingDocumentRecyclerAdapter.OnItemCheckBoxClickListener mOnCheckBoxClickListener;

    /**
     * A null mDocumentHeadId means there is no document to link to, which hides the checkboxes;
     * nullable ids are sent to the server as -1.
     */
    private Integer mDocumentHeadId, mDocumentErpSettingId, mDocumentTypeId, mLocationFromId, mLocationToId;
    private List<Integer> mDocumentHeadIdList;
    /**
     * Loaded by requestPickingDocumentTypes before every list request and passed to each new
     * adapter; it keeps its previous value when a load returns nothing.
     */
    private List<ResponseDocumentErpSetting> mPickingDocumentErpSettingList;

    /**
     * The query of the last list request sent, reused for paging so appended pages match the first
     * page, and compared on submit to skip repeated requests.
     */
    private String mQueryContent;
    /**
     * Set by setSearchText before show(); when present it is submitted as the first search instead
     * of the empty initial load.
     */
    private String mPreFillQuery;
    private boolean mDeliveryMethodFilterEnabled = false;
    private Integer mSelectedDeliveryMethodId = null;
    /**
     * Parallel to the spinner labels: index 0 holds -1 for the "all" entry, and each later index
     * holds the id of the delivery method at that position.
     */
    private final List<Integer> mDeliveryMethodSpinnerIds = new ArrayList<>();
    /**
     * Paging window: each request asks for mQueryLimit rows starting at mQueryOffset, and
     * appending advances the offset by one limit, e.g. 0, 20, 40.
     */
    private int mQueryOffset = 0;
    private int mQueryLimit = 20;
    /**
     * Set from document setting 1032 when the settings response arrives; true hides the link
     * checkboxes on lists built after that.
     */
    private boolean allowConnectingDifferentDocuments = false;

    private ResponseRoutePlan mRoutePlan;

    /**
     * Updated on every scroll so the idle-state check can tell whether the last loaded row is on
     * screen.
     */
    private int mCurrFirstVisibleItem;
    private int mCurrVisibleItemCount;
    private int mTotalItemCount;

    private LinearLayoutManager mLayoutManager;

    /**
     * Barcode listener active before this dialog opened, put back when it is dismissed.
     */
    private BarcodeScanInterface mPreviousScanInterface;

    public InputLinkPickingDocumentDialog(final Activity activity,
                                          Integer documentHeadId,
                                          List<Integer> documentHeadIdList,
                                          Integer documentErpSettingId,
                                          Integer documentTypeId,
                                          Integer locationFromId,
                                          Integer locationToId,
                                          DialogListener dismissListener,
                                          PickingDocumentSelectionListener selectListener) {
        // Creates a cancelable dialog with no cancel listener; dismiss handling is attached to
        // mDialog below.
        super(activity, true, null);
        mActivity = activity;
        mDocumentHeadId = documentHeadId;
        mDocumentHeadIdList = documentHeadIdList;
        mDocumentErpSettingId = documentErpSettingId;
        mDocumentTypeId = documentTypeId;
        mLocationFromId = locationFromId;
        mLocationToId = locationToId;
        mListener = dismissListener;
        mSelectListener = selectListener;

        // The settings response is delivered on the main thread after the constructor returns, so
        // the Session.getDocumentSetting reads below still see previously stored settings.
        requestGetDocumentSettings();

        // Must run before any bound view is touched: ButterKnife fills the @BindView fields inside
        // createView, and the route plan, checkbox and spinner setup below rely on them.
        View view = createView();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setNeutralButton(R.string.close, null);
        // Runs on every dismiss, whether or not a document was chosen: the scanner goes back to
        // the listener saved in show(), then the caller is told the dialog closed.
        builder.setOnDismissListener(dialog -> {
            BarcodeScanFlow.Companion.clearBarcodeListener();
            if (mPreviousScanInterface != null) {
                BarcodeScanFlow.Companion.setBarcodeListener(mPreviousScanInterface, activity);
            }
            if (mListener != null) {
                mListener.onReturnFromDialog();
            }
        });
        mDialog = builder.create();

        mScheduleExecutor = Executors.newSingleThreadScheduledExecutor();

        // Route plan search is offered only for document types 11 and 13 and only when document
        // setting 1051 has value 1.
        if (((mDocumentTypeId == 11) || (mDocumentTypeId == 13)) && Session.getDocumentSetting(1051, mActivity).getIntValue() == 1) {
            routePlanSearchView.setVisibility(View.VISIBLE);
        } else {
            routePlanSearchView.setVisibility(View.GONE);
        }
        // A route plan stored earlier as JSON is restored under the same conditions, so later
        // searches go to the route plan endpoint until the user clears it.
        String routePlanJson = CommonFunctions.getSelectedRoutePlan(mActivity);

        if (routePlanJson != null && !routePlanJson.equals("") && ((mDocumentTypeId == 11) || (mDocumentTypeId == 13)) && Session.getDocumentSetting(1051, mActivity).getIntValue() == 1) {
            mRoutePlan = new Gson().fromJson(routePlanJson, ResponseRoutePlan.class);
            // Passing false fills the text without submitting, so restoring the plan does not
            // itself fire a search.
            routePlanSearchView.setQuery(mRoutePlan.route_name, false);
        }
        cbSearchAlsoByItem.setChecked(CommonFunctions.isSearchAlsoByItemEnabled(mActivity));
        // The choice is persisted on each click and read back when the next dialog opens; it is
        // sent with every standard list request as search_also_by_item.
        cbSearchAlsoByItem.setOnClickListener(view1 -> CommonFunctions.setSearchAlsoByItemEnabled(mActivity, cbSearchAlsoByItem.isChecked()));
        setupDeliveryMethodFilter();
    }

    /**
     * Sets the title on the visible inner dialog; it has no effect when called before the
     * constructor has built mDialog.
     */
    public void setTitle(String title) {
        if (mDialog != null) {
            mDialog.setTitle(title);
        }
    }

    /**
     * Scanned pipe-delimited codes are reduced to their sixth field here, the same way
     * barcodeScannerFired does, before being stored for show().
     */
    public void setSearchText(String text) {
        mPreFillQuery = parseNutrisslimCustomCode(text);
    }

    private void setupDeliveryMethodFilter() {
        // The filter needs both an ERP setting id and document setting 1134 equal to 1; otherwise
        // the spinner is hidden and no delivery_method_id goes into requests.
        mDeliveryMethodFilterEnabled = mDocumentErpSettingId != null
                && Session.getDocumentSetting(1134, mActivity)
                .getIntValue() == 1;
        if (!mDeliveryMethodFilterEnabled) {
            spDeliveryMethod.setVisibility(View.GONE);
            mSelectedDeliveryMethodId = null;
            return;
        }

        // Restores the delivery method this worker last chose for this ERP setting, so the filter
        // survives between dialog openings.
        mSelectedDeliveryMethodId = CommonFunctions.getSelectedOrderDeliveryMethodFilter(
                Session.getWorker(mActivity).getId_user(),
                mDocumentErpSettingId,
                mActivity
        );
        spDeliveryMethod.setVisibility(View.VISIBLE);

        // Missing ids are sent as -1 so the server call always receives plain ints.
        int idTD = mDocumentHeadId != null ? mDocumentHeadId : -1;
        int locFrom = mLocationFromId != null ? mLocationFromId : -1;
        int locTo = mLocationToId != null ? mLocationToId : -1;

        WebService
                .createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                .getAvailableDeliveryMethods(idTD, mDocumentErpSettingId, locFrom, locTo)
                .enqueue(new Callback<List<ResponseDeliveryMethod>>() {
                    @Override
                    public void onResponse(Call<List<ResponseDeliveryMethod>> call, Response<List<ResponseDeliveryMethod>> response) {
                        if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                            // A null body still builds the spinner, leaving only the "all" entry.
                            populateDeliveryMethodSpinner(response.body() != null ? response.body() : new ArrayList<>());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ResponseDeliveryMethod>> call, Throwable t) {
                        CommonFunctions.requestShowFailure(mActivity, t);
                    }
                });
    }

    /**
     * Rebuilds the spinner from the server list, with an "all" entry first. Example: methods with
     * ids 4 and 7 and a stored selection of 7 give ids [-1, 4, 7] and selectedIndex 2; a stored id
     * of 9 that is not offered leaves selectedIndex at 0.
     */
    private void populateDeliveryMethodSpinner(List<ResponseDeliveryMethod> methods) {
        mDeliveryMethodSpinnerIds.clear();
        List<String> labels = new ArrayList<>();
        int selectedIndex = 0;

        mDeliveryMethodSpinnerIds.add(-1);
        labels.add(mActivity.getString(R.string.order_delivery_method_filter_all));

        for (ResponseDeliveryMethod method : methods) {
            mDeliveryMethodSpinnerIds.add(method.getId());
            labels.add(method.getName());
            if (mSelectedDeliveryMethodId != null && mSelectedDeliveryMethodId == method.getId()) {
                selectedIndex = mDeliveryMethodSpinnerIds.size() - 1;
            }
        }

        // A stored selection that the server no longer offers is cleared both in memory and in
        // storage, so the list must be reloaded without that filter.
        boolean valueWasClearedFromFilteredSelect = mSelectedDeliveryMethodId != null && selectedIndex == 0;
        if (valueWasClearedFromFilteredSelect) {
            mSelectedDeliveryMethodId = null;
            CommonFunctions.setSelectedOrderDeliveryMethodFilter(
                    Session.getWorker(mActivity).getId_user(),
                    mDocumentErpSettingId,
                    null,
                    mActivity
            );
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.spinner_item_delivery_method, labels);
        adapter.setDropDownViewResource(R.layout.spinner_item_delivery_method);
        spDeliveryMethod.setAdapter(adapter);
        // The selection is set before the listener is attached; if the spinner later reports this
        // initial position, the changed check keeps it from causing a reload.
        spDeliveryMethod.setSelection(selectedIndex);

        spDeliveryMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, or any position outside the id list, maps to -1, which becomes null
                // below and means no delivery method filter.
                Integer spinnerId = (position >= 0 && position < mDeliveryMethodSpinnerIds.size())
                        ? mDeliveryMethodSpinnerIds.get(position)
                        : -1;
                Integer newId = spinnerId != null && spinnerId > 0 ? spinnerId : null;
                // Only a real change of filter reloads the list; reselecting the current entry
                // just stores the same value again.
                boolean changed = (newId == null && mSelectedDeliveryMethodId != null)
                        || (newId != null && !newId.equals(mSelectedDeliveryMethodId));
                mSelectedDeliveryMethodId = newId;
                CommonFunctions.setSelectedOrderDeliveryMethodFilter(
                        Session.getWorker(mActivity).getId_user(),
                        mDocumentErpSettingId,
                        mSelectedDeliveryMethodId,
                        mActivity
                );
                if (changed) {
                    // The reload starts from an empty query, so typed document search text is not
                    // carried into the filtered request.
                    scheduleGetPickingHeadList("", false, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The stored selection was dropped above, so the list already on screen was filtered by a
        // method that is gone and is fetched again.
        if (valueWasClearedFromFilteredSelect) {
            scheduleGetPickingHeadList("", false, true);
        }
    }

    @Override
    public void show() {
        // The barcode listener is taken over only after the inner dialog is visible, and the
        // previous one is saved so the dismiss listener can restore it.
        if (mDialog != null) {
            mDialog.show();
            mPreviousScanInterface = BarcodeScanFlow.Companion.getBarcodeScanInterface();
            BarcodeScanFlow.Companion.clearBarcodeListener();
            BarcodeScanFlow.Companion.setBarcodeListener(this::barcodeScannerFired, mActivity);
            // Submitting through setQuery goes through onQueryTextSubmit, which cancels any
            // delayed request queued by the text change and fetches immediately.
            if (mPreFillQuery != null) {
                // Prefilled query
                searchView.setQuery(mPreFillQuery, true);
            } else {
                scheduleGetPickingHeadList("", false, true);
            }
        }
    }

    private View createView() {
        // Inflates the dialog layout and binds views and listeners; it is called once from the
        // constructor and returns the root used as the inner dialog's view.
        View rootView = getLayoutInflater().inflate(R.layout.dialog_input_link_picking_document, (ViewGroup) findViewById(R.id.dialog_input_link_picking_document_head_ll_root));
        ButterKnife.bind(this, rootView);

        // Picking document list recycler view initialization
        mLayoutManager = new LinearLayoutManager(getContext());
        rvPickingDocumentList.setLayoutManager(mLayoutManager);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit matching the last query, ignoring case ("abc" vs "ABC"), does not send
                // a new request.
                if (mQueryContent == null || !mQueryContent.equalsIgnoreCase(query)) {
                    scheduleGetPickingHeadList(query, false, true);
                }
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke reschedules a delayed request, so a burst of typing leads to one
                // request after the user pauses.
                scheduleGetPickingHeadList(newText, false, false);
                return true;
            }
        });

        routePlanSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (mQueryContent == null || !mQueryContent.equalsIgnoreCase(query)) {
                    scheduleGetPickingHeadList("", false, true);
                }
                routePlanSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the route plan text drops both the in-memory plan and the stored one,
                // so the next requests go back to the standard list endpoint.
                if (newText.equals("")) {
                    mRoutePlan = null;
                    CommonFunctions.setSelectedRoutePlan("", mActivity);
                }
                // The route plan box is not free-text search: its reload always sends an empty
                // document query.
                scheduleGetPickingHeadList("", false, false);
                return true;
            }
        });
        // Both the SearchView and its inner text field open the route plan picker, so a tap on
        // either part of the box reaches the same handler.
        routePlanSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRoutePlanSearchViewClicked();
            }
        });
        TextView textView = routePlanSearchView.findViewById(R.id.search_src_text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRoutePlanSearchViewClicked();
            }
        });

        // Recycler view scroll listener, for loading extra data to the loaded screen
        rvPickingDocumentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only when scrolling stops with the last row visible and the
                // list holds at least offset + limit rows, i.e. the previous page came back full.
                // Example: offset 0, limit 20 and 20 rows request offset 20; 35 rows after that
                // stay below 40, so paging stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (mCurrFirstVisibleItem + mCurrVisibleItemCount) >= mTotalItemCount
                        && mPickingDocumentAdapter != null
                        && mPickingDocumentAdapter.getItemCount() > 0
                        && mPickingDocumentAdapter.getItemCount() >= mQueryOffset + mQueryLimit) {
                    scheduleGetPickingHeadList(mQueryContent, true, true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only records positions here; the fetch decision waits for the idle state so a
                // fling does not trigger several loads.
                mCurrVisibleItemCount = rvPickingDocumentList.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                mCurrFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            }
        });

        // Initialize listeners for adapter class, which is made here in the initialization of this dialog
        mOnCheckBoxClickListener = this::onDocumentCheckStateChanged;
        mOnItemClickListener = this::onDocumentItemClick;

        return rootView;
    }

    /**
     * Opens the route plan picker; a chosen plan is kept in memory and stored as JSON, and its
     * name is put into the box without submitting.
     */
    private void onRoutePlanSearchViewClicked() {
        InputRoutePlanDialog.DialogListener listener = routePlan -> {
            mRoutePlan = routePlan;
            CommonFunctions.setSelectedRoutePlan((new Gson()).toJson(routePlan), mActivity);
            routePlanSearchView.setQuery(routePlan.route_name, false);
        };

        InputRoutePlanDialog dialog = new InputRoutePlanDialog(mActivity, listener);
        dialog.show();
    }

    /**
     * Handles a scanned barcode; custom formats are reduced to the relevant code
     * before it is used as the search query.
     **/
    private void barcodeScannerFired(String contents) {
        // Null scans are ignored. Otherwise the value goes through the pipe-field step, then the
        // second custom parser, then GS1 parsing, and the result is submitted as a search.
        if (contents != null) {

            contents = parseNutrisslimCustomCode(contents);
            contents = parseSiemensHealthcareDiagnostic(contents);

            GS1 gs = (new GS1Parser()).parse(contents, mActivity);
            // When the parser reports the input is not GS1 but keeps a different original input,
            // that original text is searched instead of the processed value.
            if (gs != null && !gs.isGS1() && gs.getOriginalInput() != null && gs.getOriginalInput().compareTo(contents) != 0) {
                contents = gs.getOriginalInput();
            }

            searchView.setQuery(contents, true);
        }
    }

    /**
     * Returns the sixth pipe-separated field when there are at least six. Example: "a|b|c|d|e|X|g"
     * gives "X", while "a|b|c" is returned unchanged. The pipe is escaped because split takes a
     * regular expression.
     */
    private String parseNutrisslimCustomCode(String content) {
        if (content.contains("|")) {
            String[] arr = content.split("\\|");
            if (arr.length > 5) {
                return arr[5];
            }
        }
        return content;
    }

    private String parseSiemensHealthcareDiagnostic(String content) {
        GS1Parser gs1Parser = new GS1Parser();
        return gs1Parser.parseSiemensHealthcareDiagnostic(content, getContext());
    }

    /**
     * Without a route plan a tap selects the document at once. With a route plan only the first
     * row of the list, matched by reference, is selected directly; any other row needs
     * confirmation, and answering no leaves the dialog open.
     */
    private void onDocumentItemClick(ResponsePickingDocument pickingDocument) {
        if (mSelectListener != null) {
            if (mRoutePlan != null) {
                if (mPickingDocumentAdapter != null && mPickingDocumentAdapter.getItemCount() > 0 && mPickingDocumentAdapter.getList().get(0) == pickingDocument) {
                    mDialog.dismiss();
                    mSelectListener.onPickingDocumentSelected(pickingDocument);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.route_plan_not_commissioning_in_delivery_order_title);
                    builder.setMessage(R.string.route_plan_not_commissioning_in_delivery_order_title_message);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialog.dismiss();
                            mSelectListener.onPickingDocumentSelected(pickingDocument);
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            } else {
                mDialog.dismiss();
                mSelectListener.onPickingDocumentSelected(pickingDocument);
            }
        }
    }

    /**
     * Starts the link chain: document type, then cargo overship for types 18 and 19 when linking,
     * then the unlink permission check when unlinking, and finally the link update.
     */
    private void onDocumentCheckStateChanged(ResponsePickingDocument pickingDocument, boolean isChecked, CheckBox checkBox) {
        requestGetDocumentType(pickingDocument.id, isChecked, checkBox);
    }

    /**
     * Builds a new adapter for every full reload, so checkbox state is not kept; null (the error
     * path) gives an empty list, which switches to the empty view.
     */
    private void refreshPickingDocumentsList(List<ResponsePickingDocument> list) {
        if (list == null) {
            list = new ArrayList<>();
        }

        mPickingDocumentAdapter = new PickingDocumentRecyclerAdapter(list, mPickingDocumentErpSettingList, mDocumentTypeId, mActivity);
        // Checkboxes are hidden when there is no document head to link to, or when setting 1032
        // allows different documents to be combined.
        if(mDocumentHeadId == null || allowConnectingDifferentDocuments) {
            mPickingDocumentAdapter.setCheckBoxVisibility(View.GONE);
        }
        mPickingDocumentAdapter.setListeners(mOnItemClickListener, mOnCheckBoxClickListener);
        rvPickingDocumentList.setAdapter(mPickingDocumentAdapter);
        // Resets paging, so the next scroll-triggered load asks for offset 20 again.
        mQueryOffset = 0;
        refreshTextViews();
    }

    /**
     * Only reached from the paging path, which checks that an adapter already exists; new rows are
     * appended and the counters refreshed.
     */
    private void addOnPickingDocumentList(List<ResponsePickingDocument> list) {
        if (list == null) {
            list = new ArrayList<>();
        }

        mPickingDocumentAdapter.appendToList(list);
        refreshTextViews();
    }

    private void refreshTextViews() {
        // Switch between the list and the empty list view if necessary
        if (mPickingDocumentAdapter.getItemCount() == 0) {
            // The ViewSwitcher holds two children and getNextView is the hidden one, so showNext
            // is called only when the wanted view is hidden; calling it otherwise would flip to
            // the wrong view.
            if (tvEmptyList.getId() == vsSwitcher.getNextView().getId()) {
                vsSwitcher.showNext();
            }
        } else {
            if (rvPickingDocumentList.getId() == vsSwitcher.getNextView().getId()) {
                vsSwitcher.showNext();
            }
        }
        // The warning appears when the list holds a full window or more, meaning more rows may
        // exist. Example: offset 20, limit 20 and 40 rows show it; 33 rows hide it.
        if (mPickingDocumentAdapter.getItemCount() < mQueryLimit + mQueryOffset) {
            tvLimitWarning.setVisibility(View.GONE);
        } else {
            tvLimitWarning.setVisibility(View.VISIBLE);
        }
        // Types 60, 90 and 100 use document-specific hints and texts; other types keep the
        // layout's defaults.
        if (mDocumentTypeId == 60) {
            searchView.setQueryHint(getContext().getString(R.string.dialog_link_document_search_hint));
            routePlanSearchView.setQueryHint(getContext().getString(R.string.dialog_link_route_plan_search_hint));
            tvLimitWarning.setText(getContext().getString(R.string.dialog_link_document_tv_limit_warning));
        } else if (mDocumentTypeId == 90 || mDocumentTypeId == 100) {
            tvLimitWarning.setText(getContext().getString(R.string.dialog_link_document_tv_limit_warning));
            searchView.setQueryHint(getContext().getString(R.string.dialog_link_document_search_hint));
            tvEmptyList.setText(getContext().getString(R.string.dialog_link_document_tv_empty_list));
        }

        // Update list item count
        tvCount.setText(String.format("%s %s", getContext().getString(R.string.item_count_with_dots), mPickingDocumentAdapter.getItemCount()));
    }

    /**
     * Every call cancels any pending delayed request first, without interrupting one already
     * running. Immediate requests run on the calling thread; delayed ones are posted back to the
     * UI thread because they update views. Route plan searches are scheduled with no delay,
     * standard searches after 1500 ms.
     */
    private void scheduleGetPickingHeadList(String letters, boolean appendList, boolean requestImmediate) {
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(false);
        }

        if (requestImmediate) {
            if (mRoutePlan != null) {
                requestGetPickingDocumentListForRoutePlan(letters, appendList);
            } else {
                requestGetPickingDocumentList(letters, appendList);
            }
        } else {
            if (mRoutePlan != null) {
                startTimer(1500, 50);
                mScheduledFuture = mScheduleExecutor.schedule(() -> {
                    mActivity.runOnUiThread(() -> requestGetPickingDocumentListForRoutePlan(letters, appendList));
                }, 0, TimeUnit.MILLISECONDS);

            } else {
                startTimer(1500, 50);
                mScheduledFuture = mScheduleExecutor.schedule(() -> {
                    mActivity.runOnUiThread(() -> requestGetPickingDocumentList(letters, appendList));
                }, 1500, TimeUnit.MILLISECONDS);
            }

        }
    }

    // Shows the countdown until the delayed search request on the circular indicator
    private void startTimer(final int delay, final int countDownInterval) {
        // The indicator is set up only when hidden; while visible, the running countdown is
        // restarted from the full time so it matches the newly rescheduled request.
        if (circularIndicator.getVisibility() == View.INVISIBLE) {
            circularIndicator.setVisibility(View.VISIBLE);
            // The maximum is 1500 / 50 = 30 steps, and progress is the remaining time in steps,
            // e.g. 1000 ms left shows 20.
            circularIndicator.setMax(1500 / countDownInterval);
            countDownTimer = new CountDownTimer(delay, countDownInterval) {

                public void onTick(long millisUntilFinished) {
                    circularIndicator.setProgress((int) millisUntilFinished / countDownInterval);
                }

                public void onFinish() {
                    circularIndicator.setVisibility(View.INVISIBLE);
                }

            }.start();
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.start();
            }
        }
    }

    /**
     * Loads the ERP document settings for the adapter and blocks the calling thread until they
     * arrive, showing a wait message meanwhile. shutdown() lets the submitted task finish and only
     * stops the pool taking new ones.
     */
    public void requestPickingDocumentTypes(int mDocumentErpSettingId) {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        Future<List<ResponseDocumentErpSetting>> futureCall = executorService.submit(() -> {
            Response<List<ResponseDocumentErpSetting>> response = WebService
                    .createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                    .getPickingDocumentErpSettingList(mDocumentErpSettingId)
                    .execute();
            if (response.body() != null && !CommonFunctions.requestIsErrorJson(mActivity, response)) {
                return response.body();
            }
            return null;
        });
        executorService.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(futureCall, mActivity);
            List<ResponseDocumentErpSetting> list = futureCall.get();
            // A failed or empty load keeps the list from the previous request rather than clearing
            // it.
            if (list != null) {
                mPickingDocumentErpSettingList = list;
            }
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        }

    }

    /**
     * Last step of the link chain. An error reloads an empty list; a false answer shows a warning
     * and reverts the adapter's last checkbox change; a true answer changes nothing on screen.
     */
    private void requestUpdatePickingDocumentLink(int idDocumentHead, int idPickingHead, boolean linkState) {
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity).updateDocumentHeadLink(idDocumentHead, idPickingHead, linkState).enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                    refreshPickingDocumentsList(null);
                } else {
                    if (!response.body().boolVal) {
                        AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                                mActivity.getString(R.string.picking_document_link_not_allowed_warning),
                                null,
                                R.drawable.ic_warning_white_48dp,
                                mActivity,
                                null
                        );
                        if (!mActivity.isFinishing()) {
                            dialog.show();
                        }
                        mPickingDocumentAdapter.undoLastCheckBoxAction();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                refreshPickingDocumentsList(null);
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Loads ERP settings synchronously first so the adapter built from the response has them, then
     * records the query and moves the paging window before sending.
     */
    private void requestGetPickingDocumentList(String letters, boolean appendList) {
        requestPickingDocumentTypes(mDocumentErpSettingId);
        this.mQueryContent = letters;
        if (appendList) {
            mQueryOffset += mQueryLimit;
        } else {
            mQueryOffset = 0;
        }

        // Every key is always sent; absent values become "" or "-1" so the server sees a complete
        // parameter set.
        Map<String, String> requestMap = new HashMap<>();

        if (letters != null) {
            requestMap.put("content", letters);
        } else {
            requestMap.put("content", "");
        }

        if (mDocumentHeadId != null) {
            requestMap.put("id_document_head", String.valueOf(mDocumentHeadId));
        } else {
            requestMap.put("id_document_head", "-1");
        }

        // Types 90 and 100 are queried without an ERP setting filter.
        if (mDocumentTypeId != 90 && mDocumentTypeId != 100) {
            requestMap.put("id_document_erp_setting", String.valueOf(mDocumentErpSettingId));
        } else {
            requestMap.put("id_document_erp_setting", "-1");
        }

        if (mLocationFromId != null) {
            requestMap.put("id_location_from", String.valueOf(mLocationFromId));
        } else {
            requestMap.put("id_location_from", "-1");
        }

        if (mLocationToId != null) {
            requestMap.put("id_location_to", String.valueOf(mLocationToId));
        } else {
            requestMap.put("id_location_to", "-1");
        }

        if (mDocumentHeadIdList != null && !mDocumentHeadIdList.isEmpty()) {
            // The related head ids are sent as one comma-joined string, e.g. [5, 8, 13] becomes
            // "5,8,13".
            requestMap.put("id_document_head_list", TextUtils.join(",", mDocumentHeadIdList));
        } else {
            requestMap.put("id_document_head_list", "");
        }

        requestMap.put("search_also_by_item", String.valueOf(cbSearchAlsoByItem.isChecked()));
        // delivery_method_id is included only for an enabled filter with a positive id; leaving it
        // out means all delivery methods.
        if (mDeliveryMethodFilterEnabled && mSelectedDeliveryMethodId != null && mSelectedDeliveryMethodId > 0) {
            requestMap.put("delivery_method_id", String.valueOf(mSelectedDeliveryMethodId));
        }

        // The standard list call is the default and is only sent when neither type branch below
        // replaces it: type 60 uses the proof-of-delivery list and types 90 and 100 the closed
        // documents list.
        Call<ResponsePickingDocumentList> call = WebService
                .createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                .getPickingDocumentList(mQueryOffset, mQueryLimit, requestMap);

        if (mDocumentTypeId == 60) {
            call = WebService
                    .createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                    .getDocumentListForProofOfDelivery(mQueryOffset, mQueryLimit, requestMap);
        } else if (mDocumentTypeId == 90 || mDocumentTypeId == 100) {
            call = WebService
                    .createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                    .getClosedDocuments(mQueryOffset, mQueryLimit, requestMap);
        }

        call.enqueue(new Callback<ResponsePickingDocumentList>() {
            @Override
            public void onResponse(Call<ResponsePickingDocumentList> call, Response<ResponsePickingDocumentList> response) {
                // Errors and empty bodies reset the list to empty rather than leaving stale rows
                // visible.
                if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                    refreshPickingDocumentsList(null);
                } else {
                    if (appendList) {
                        addOnPickingDocumentList(response.body().responsePickingDocumentList);
                    } else {
                        refreshPickingDocumentsList(response.body().responsePickingDocumentList);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponsePickingDocumentList> call, Throwable t) {
                refreshPickingDocumentsList(null);
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Same paging and response handling as the standard list, but filtered only by the route plan
     * id and the query text; the location, head id, item search and delivery method filters are
     * not sent. mRoutePlan must be set.
     */
    private void requestGetPickingDocumentListForRoutePlan(String letters, boolean appendList) {
        requestPickingDocumentTypes(mDocumentErpSettingId);
        this.mQueryContent = letters;
        if (appendList) {
            mQueryOffset += mQueryLimit;
        } else {
            mQueryOffset = 0;
        }

        Call<ResponsePickingDocumentList> call = WebService
                .createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                .getPickingDocumentListForRoutePlan(mQueryOffset, mQueryLimit, mRoutePlan.id_route_plan, letters);

        call.enqueue(new Callback<ResponsePickingDocumentList>() {
            @Override
            public void onResponse(Call<ResponsePickingDocumentList> call, Response<ResponsePickingDocumentList> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                    refreshPickingDocumentsList(null);
                } else {
                    if (appendList) {
                        addOnPickingDocumentList(response.body().responsePickingDocumentList);
                    } else {
                        refreshPickingDocumentsList(response.body().responsePickingDocumentList);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponsePickingDocumentList> call, Throwable t) {
                refreshPickingDocumentsList(null);
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * The document type decides the path: linking a type 18 or 19 document first checks cargo
     * overship, and every other case goes to the unlink permission check, which passes links
     * straight to the update.
     */
    private void requestGetDocumentType(int idDocument, boolean linkState, CheckBox checkBox) {
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                .getDocumentType(idDocument)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                            refreshPickingDocumentsList(null);
                        } else {
                            if (linkState && (response.body() == 18 || response.body() == 19)) {
                                requestPickingCargolistOvership(idDocument, checkBox);
                            } else {
                                requestIsUnlinkingOfDocumentAllowed(mDocumentHeadId, idDocument, linkState);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        refreshPickingDocumentsList(null);
                        CommonFunctions.requestShowFailure(mActivity, t);
                    }
                });
    }

    /**
     * Flag 1 blocks the link, unchecks the box and shows the overship rows with no buttons. Flag 2
     * asks the user: yes continues the link, cancel unchecks the box. Flag 0, or an empty overship
     * list, continues directly; any other flag value stops here.
     */
    private void requestPickingCargolistOvership(int idPickingHead, CheckBox checkBox) {
        WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", mActivity)
                .getPickingCargolistOvership(idPickingHead)
                .enqueue(new Callback<ResponseCargoListProductOvership>() {
                    @Override
                    public void onResponse(Call<ResponseCargoListProductOvership> call, Response<ResponseCargoListProductOvership> response) {
                        if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                            refreshPickingDocumentsList(null);
                        } else {
                            if (response.body().cargoListProductOvership != null && response.body().cargoListProductOvership.size() > 0) {
                                CargoOvershipRecyclerAdapter adapter = new CargoOvershipRecyclerAdapter(response.body());
                                if (response.body().checkCargolistProductOvership == 1) { //cannot add
                                    if (checkBox != null) {
                                        checkBox.setChecked(false);
                                    }
                                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                                            mActivity.getString(R.string.picking_overship_cargo_amount_greater_than_order_amount),
                                            null,
                                            R.drawable.ic_warning_white_48dp,
                                            mActivity,
                                            null, null, 0,
                                            EnumMessageBoxButtons.MessageBoxButtons.None,
                                            adapter
                                    );
                                    if (!mActivity.isFinishing()) {
                                        dialog.show();
                                    }
                                } else if (response.body().checkCargolistProductOvership == 2) { //can add warn
                                    AlertDialogMessageInterface admi;

                                    admi = s -> requestIsUnlinkingOfDocumentAllowed(mDocumentHeadId, idPickingHead, true);
                                    AlertDialogMessageInterface admiNegative = s -> checkBox.setChecked(false);
                                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                                            mActivity.getString(R.string.picking_overship_cargo_amount_greater_than_order_amount_warning),
                                            mActivity.getString( R.string.picking_overship_cargo_amount_greater_than_order_amount),
                                            R.drawable.ic_warning_white_48dp,
                                            mActivity,
                                            admi, admiNegative, 0,
                                            EnumMessageBoxButtons.MessageBoxButtons.CancelYes,
                                            adapter
                                    );
                                    if (!mActivity.isFinishing()) {
                                        dialog.show();
                                    }

                                } else if (response.body().checkCargolistProductOvership == 0) { //can add
                                    requestIsUnlinkingOfDocumentAllowed(mDocumentHeadId, idPickingHead, true);
                                }

                            } else {
                                requestIsUnlinkingOfDocumentAllowed(mDocumentHeadId, idPickingHead, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseCargoListProductOvership> call, Throwable t) {
                        refreshPickingDocumentsList(null);
                        CommonFunctions.requestShowFailure(mActivity, t);
                    }
                });
    }

    /**
     * Only unlinking asks the server for permission; linking goes straight to the update. An error
     * response or empty body ends the chain here without touching the list.
     */
    private void requestIsUnlinkingOfDocumentAllowed(int idDocumentHead, int idPickingHead, boolean linkState) {
        if (!linkState) {
            WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                    .isUnlinkingOfDocumentAllowed(idDocumentHead, idPickingHead)
                    .enqueue(new Callback<ResponseBoolean>() {
                        @Override
                        public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                            if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                            } else {
                                if (response.body().boolVal) {
                                    requestUpdatePickingDocumentLink(mDocumentHeadId, idPickingHead, linkState);
                                } else {
                                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                                            mActivity.getString(R.string.picking_document_link_document_not_empty_warning),
                                            null,
                                            R.drawable.ic_warning_white_48dp,
                                            mActivity,
                                            null
                                    );
                                    if (!mActivity.isFinishing()) {
                                        dialog.show();
                                    }
                                    // The server refused the unlink, so the adapter reverts the
                                    // checkbox the user just cleared.
                                    mPickingDocumentAdapter.undoLastCheckBoxAction();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                            refreshPickingDocumentsList(null);
                            CommonFunctions.requestShowFailure(mActivity, t);
                        }
                    });
        } else {
            requestUpdatePickingDocumentLink(mDocumentHeadId, idPickingHead, linkState);
        }
    }


    /**
     * Stores the ERP setting's document settings in Session for later Session.getDocumentSetting
     * reads, and enables linking different documents when setting 1032 is 0.
     */
    private void requestGetDocumentSettings() {
        WebService
                .createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                .getDocumentSettings(mDocumentErpSettingId)
                .enqueue(new Callback<ResponseDocumentSettingList>() {
                    @Override
                    public void onResponse(Call<ResponseDocumentSettingList> call, Response<ResponseDocumentSettingList> response) {
                        if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                            if (response.body() != null) {
                                Session.setDocumentSettings(response.body(), mActivity);
                                if(Session.getDocumentSetting(1032, mActivity).getIntValue() == 0) {
                                    allowConnectingDifferentDocuments = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseDocumentSettingList> call, Throwable t) {
                        CommonFunctions.requestShowFailure(mActivity, t);
                    }
                });
    }

    /**
     * Called from the dismiss listener on every close of the dialog, after the previous barcode
     * listener is restored.
     */
    public interface DialogListener {
        void onReturnFromDialog();
    }

    /**
     * Receives the document the user tapped; the inner dialog has already been dismissed when this
     * is called.
     */
    public interface PickingDocumentSelectionListener {
        void onPickingDocumentSelected(ResponsePickingDocument pickingDocument);
    }
}
