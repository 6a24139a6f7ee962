package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.BarcodeScanInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.adapters.SsccRecyclerAdapter;
import si.garleno.moboswms.domain.response.ResponseCustomHTTPErrorDetail;
import si.garleno.moboswms.domain.response.ResponseSscc;

/**
 * Modal search dialog for SSCC codes. Typing or scanning queries the server in pages of
 * mQueryLimit rows. Picking a row dismisses the dialog and reports the row's Code and Id. While
 * the dialog is open it takes over the barcode listener and hands it back on dismiss.
 */
public class InputSsccDialog extends AlertDialog {
    @BindView(R.id.dialog_input_sscc_ll_title)
    LinearLayout llTitle;
    @BindView(R.id.dialog_input_sscc_circular_indicator)
    CircularProgressIndicator circularIndicator;
    @BindView(R.id.dialog_input_sscc_switcher)
    ViewSwitcher vsSwitcher;
    @BindView(R.id.dialog_input_sscc_rv_sscc_list)
    RecyclerView rvSsccList;
    @BindView(R.id.dialog_input_sscc_search)
    SearchView searchView;
    @BindView(R.id.dialog_input_sscc_tv_count)
    TextView tvCount;
    @BindView(R.id.dialog_input_sscc_tv_limit_warning)
    TextView tvLimitWarning;
    @BindView(R.id.dialog_input_sscc_tv_empty_list)
    TextView tvEmptyList;
    @BindView(R.id.dialog_input_sscc_tv_message)
    TextView tvTitle;

    private DialogListener mListener;
    private CancelListener mCancelListener;
    private int mQueryOffset = 0;
    private int mQueryLimit = 20;
    private boolean mAutoSearchEnabled = true;

    private int mCurrFirstVisibleItem;
    private int mCurrVisibleItemCount;
    private int mTotalItemCount;
    private ScheduledExecutorService mScheduleExecutor;
    private ScheduledFuture<?> mScheduledFuture;
    private LinearLayoutManager mLayoutManager;
    private SsccRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    private SsccRecyclerAdapter mSsccAdapter;
    private Activity mActivity;
    private String mQueryContent;
    private String mPreFillQuery;
    private boolean mShowMasterSsccData;
    private boolean ignoreBlockade = false;

    private CountDownTimer countDownTimer;

    public boolean isIgnoreBlockade() {
        return ignoreBlockade;
    }

    public void setIgnoreBlockade(boolean ignoreBlockade) {
        this.ignoreBlockade = ignoreBlockade;
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    public void setSearchText(String searchText) {
        mPreFillQuery = searchText;
    }

    public void setCancelListener(CancelListener cancelListener) {
        mCancelListener = cancelListener;
    }

    public interface DialogListener {
        void onSsccSelected(String sscc, int id);
    }

    public interface CancelListener {
        void onDialogCanceled();
    }

    public InputSsccDialog(final Activity activity, DialogListener listener, String dialogTitle, boolean showMasterSsccData) {
        super(activity, true, null);
        mActivity = activity;
        mListener = listener;
        mCancelListener = null;
        mShowMasterSsccData = showMasterSsccData;

        // The current scan listener is saved and suspended so that scans land in the search box.
        // The dismiss listener restores it, so every way of closing the dialog has to go through
        // dismiss.
        BarcodeScanFlow.suspendBarcodeListener();
        final BarcodeScanInterface suspendedBarcodeScanInterface = BarcodeScanFlow.Companion.getSuspendedBarcodeScanInterface();
        // A scan sets this flag and the next differing submit clears it. Only a scanned query can
        // auto-select a single hit, so typed submits always show the list.
        final AtomicBoolean wasQueryScaned = new AtomicBoolean(false);
        BarcodeScanFlow.setBarcodeListener(s -> {
            wasQueryScaned.set(true);
            searchView.setQuery(s, true);
        }, activity);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_sscc, (ViewGroup) findViewById(R.id.dialog_input_sscc_ll_root));
        ButterKnife.bind(this, dialogView);

        mLayoutManager = new LinearLayoutManager(getContext());
        rvSsccList.setLayoutManager(mLayoutManager);

        mAutoSearchEnabled = CommonFunctions.getAutoSearchPreference(mActivity);
        if (!mAutoSearchEnabled) {
            searchView.setSubmitButtonEnabled(true);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting the same text as the last request (case ignored) does nothing, so the
                // list and its paging are not reset. In that case the scan flag stays set.
                if (mQueryContent == null || !mQueryContent.equalsIgnoreCase(query)) {
                    scheduleGetLocationList(query, false, true, wasQueryScaned.get());
                    wasQueryScaned.set(false);
                }
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mAutoSearchEnabled) {
                    // With auto-search on, every keystroke restarts the 1500 ms delay. With it
                    // off, only submit searches.
                    scheduleGetLocationList(newText, false, false, false);
                }
                return true;
            }
        });
        rvSsccList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The next page loads only when scrolling stops with the last item on screen and
                // the last page came back full. For example, with limit 20 and offset 20, at least
                // 40 items are needed; a lower count means the server had no more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mCurrFirstVisibleItem + mCurrVisibleItemCount >= mTotalItemCount) {
                    if (mSsccAdapter != null && mSsccAdapter.getItemCount() > 0) {
                        if (mSsccAdapter.getItemCount() >= mQueryOffset + mQueryLimit) {
                            scheduleGetLocationList(mQueryContent, true, true, false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Positions are cached here because onScrollStateChanged does not receive them.
                mCurrVisibleItemCount = rvSsccList.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                mCurrFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            }
        });
        mOnItemClickListener = InputSsccDialog.this::onSsccClicked;
        setView(dialogView);

        // An empty handler is enough for a Cancel button, because AlertDialog dismisses on click
        // and that runs the dismiss listener.
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialogInterface, i) -> {});

        // This runs on every dismissal, including after a selection, so mCancelListener fires even
        // when an item was picked.
        setOnDismissListener(dialogInterface -> {
            BarcodeScanFlow.Companion.setSuspendedBarcodeScanInterface(suspendedBarcodeScanInterface);
            BarcodeScanFlow.restoreBarcodeListener();
            if (mCancelListener != null) {
                mCancelListener.onDialogCanceled();
            }
        });

        mScheduleExecutor = Executors.newSingleThreadScheduledExecutor();

        // dialogTitle must not be null. An empty title, as the shorter constructor passes, leaves
        // the title row hidden.
        if (!dialogTitle.isEmpty()) {
            llTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(dialogTitle);
        }
    }

    public InputSsccDialog(Activity activity, DialogListener listener, boolean showMasterSsccData) {
        this(activity, listener, "", showMasterSsccData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs on first show, so setSearchText must be called before show(). The prefill
        // is submitted, and that forced search cancels the delayed one its text change scheduled.
        // Without a prefill, the unfiltered list loads at once.
        if (mPreFillQuery != null) {
            searchView.setQuery(mPreFillQuery, true);
        } else {
            scheduleGetLocationList("", false, true, false);
        }
    }

    private void onSsccClicked(ResponseSscc ssccItem) {
        // Dismiss runs first, so the barcode listener is already restored when onSsccSelected
        // runs.
        dismiss();
        if (mListener != null) {
            mListener.onSsccSelected(ssccItem.Code, ssccItem.Id);
        }
    }

    /**
     * Replaces the adapter with a new one and resets the offset to 0. Null shows the empty view.
     */
    private void refreshSsccList(List<ResponseSscc> ssccList) {
        List<ResponseSscc> list;
        if (ssccList == null) {
            list = new ArrayList<>();
        } else {
            list = ssccList;
        }

        new ArrayList<>();
        mSsccAdapter = new SsccRecyclerAdapter(mActivity, list);
        mSsccAdapter.setListeners(mOnItemClickListener);
        rvSsccList.setAdapter(mSsccAdapter);

        mQueryOffset = 0;

        refreshTextViews();
    }

    /**
     * Needs an adapter from an earlier refresh. Only the scroll listener appends, and it checks
     * the adapter first.
     */
    private void addOnSsccList(List<ResponseSscc> ssccList) {
        List<ResponseSscc> list;
        if (ssccList == null) {
            list = new ArrayList<>();
        } else {
            list = ssccList;
        }

        mSsccAdapter.appendToList(list);

        refreshTextViews();
    }

    /**
     * The switcher holds two views. showNext is called only when the wanted view is the next one,
     * so repeated calls never flip away from it.
     */
    private void refreshTextViews() {
        if (mSsccAdapter.getItemCount() == 0) {
            if (tvEmptyList.getId() == vsSwitcher.getNextView().getId()) {
                vsSwitcher.showNext();
            }
        } else {
            if (rvSsccList.getId() == vsSwitcher.getNextView().getId()) {
                vsSwitcher.showNext();
            }

        }

        // The warning shows once the count reaches offset + limit, meaning the last page was full
        // and more rows may exist. With limit 20 and offset 0, 20 items shows it and 19 hides it.
        if (mSsccAdapter.getItemCount() < mQueryLimit + mQueryOffset) {
            tvLimitWarning.setVisibility(View.GONE);
        } else {
            tvLimitWarning.setVisibility(View.VISIBLE);
        }

        tvCount.setText(String.format("%s %s", getContext().getString(R.string.item_count_with_dots), mSsccAdapter.getItemCount()));
    }

    private void scheduleGetLocationList(final String contents, final boolean append, boolean force, final boolean selectIfOneResultOnly) {
        // cancel(false) drops a pending delayed search. Forced calls cancel it too, so a stale
        // delayed result cannot overwrite theirs.
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(false);
        }

        if (force) {
            requestGetSsccList(contents, append, selectIfOneResultOnly);
        } else {
            startTimer(1500, 50);
            // The executor thread only waits; the request and all view updates run on the UI
            // thread.
            mScheduledFuture = mScheduleExecutor.schedule(() -> mActivity.runOnUiThread(() -> requestGetSsccList(contents, append, selectIfOneResultOnly)), 1500, TimeUnit.MILLISECONDS);
        }
    }

    private void startTimer(final int delay, final int updateInterval) {
        // While the indicator is visible, a new keystroke restarts the same timer instead of
        // creating another. Max is 1500 / 50 = 30, and progress counts down from about 30 to 0.
        if (circularIndicator.getVisibility() == View.INVISIBLE) {
            circularIndicator.setVisibility(View.VISIBLE);
            circularIndicator.setMax(1500 / updateInterval);

            countDownTimer = new CountDownTimer(delay, updateInterval) {
                public void onTick(long millisUntilFinished) {
                    circularIndicator.setProgress((int) millisUntilFinished / updateInterval);
                }

                public void onFinish() {
                    circularIndicator.setVisibility(View.INVISIBLE);
                }
            };
            countDownTimer.start();
        } else if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    private void requestGetSsccList(final String contents, final boolean append, final boolean selectIfOneResultOnly) {
        // The offset advances before the call, so an append asks for rows starting at offset +
        // limit, for example 20 after the first page. A failure resets the list and the offset to
        // 0.
        mQueryContent = contents;
        if (append) {
            mQueryOffset += mQueryLimit;
        } else {
            mQueryOffset = 0;
        }
        Map<String, Object> map = new HashMap<>();
        // The text is wrapped in % on both sides for a contains match, so "" becomes "%%". Null
        // sends an empty barcode.
        if (contents != null) {
            map.put("barcode", "%" + contents + "%");
        } else {
            map.put("barcode", "");
        }
        if (mShowMasterSsccData) {
            map.put("showMasterSsccData", "true");
        }

        RestMasterInterface restService = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", mActivity);
        Call<List<ResponseSscc>> call = restService.getSsccSearchList(mQueryOffset, mQueryLimit, map);
        call.enqueue(new Callback<List<ResponseSscc>>() {
            @Override
            public void onResponse(@NotNull Call<List<ResponseSscc>> call, @NotNull Response<List<ResponseSscc>> response) {
                // An error body takes precedence over the body. If it cannot be read and the body
                // is null, neither branch runs and the list stays as it was.
                String errorJson = "";
                try {
                    if (response.errorBody() != null) {
                        errorJson = response.errorBody().string();
                    }
                } catch (IOException ignored) {
                }
                if (errorJson.isEmpty() && response.body() != null) {
                    // Only a scanned query with exactly one hit auto-selects, which dismisses the
                    // dialog instead of showing the list.
                    if (selectIfOneResultOnly && response.body().size() == 1) {
                        onSsccClicked(response.body().get(0));
                    } else {
                        if (append) {
                            addOnSsccList(response.body());
                        } else {
                            refreshSsccList(response.body());
                        }
                    }
                } else if (!errorJson.isEmpty()) {
                    refreshSsccList(null);
                    ResponseCustomHTTPErrorDetail errorBody = CommonFunctions.getErrorFromResponseBody(errorJson);
                    final AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(CommonFunctions.getMessageForCode(errorBody.eCode, mActivity), errorBody.eDetail, R.drawable.ic_warning_white_48dp, mActivity, null);
                    if (!mActivity.isFinishing()) {
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<List<ResponseSscc>> call, @NotNull Throwable t) {
                refreshSsccList(null);
                final AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(mActivity.getString(R.string.error_message_title), t.getMessage(), R.drawable.ic_warning_white_48dp, mActivity, null);
                if (!mActivity.isFinishing()) {
                    alertDialog.show();
                }
            }
        });
    }

}
