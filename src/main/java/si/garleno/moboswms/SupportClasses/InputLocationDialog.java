/*
 * Builds the location picker around a search field and a paged list that is filled from the
 * location web service. A fresh search starts at offset zero and replaces the whole list, and
 * reaching the end of a full page appends the next one. The fields queryOffset and loading are
 * shared by the scroll listener and the callbacks and keep one request in flight at a time. A
 * choice goes through choose, which closes the dialog before it notifies the listener.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.adapters.LocationRecyclerAdapter;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseLocationList;

/**
 * Lets the user choose a location of the warehouse: the typed text is searched (Enter) in pages of
 * QUERY_LIMIT that load as the list is scrolled to its end. A tapped row, or OK with a typed code,
 * hands the code to the listener together with whether it looks like an SSCC (18 digits, with or
 * without the leading AI 00).
 */
public class InputLocationDialog {

    public interface DialogListener {
        void onLocationEntered(String locationCode, boolean isSsccScan);
    }

    /**
     * Page size sent as the request limit, also used to tell whether the last page came back full.
     */
    private static final int QUERY_LIMIT = 20;

    private final Integer warehouseId;
    private final int documentHeadId;
    private final Activity activity;
    private final DialogListener listener;
    private final Integer idLocationZone;
    private final AlertDialog dialog;
    private final EditText etSearch;
    private final TextView tvEmpty;
    private final RecyclerView rvList;
    private LocationRecyclerAdapter adapter;
    /**
     * Offset of the last page that loaded successfully. It moves only in onResponse, so a failed
     * append is retried at the same offset on the next scroll.
     */
    private int queryOffset = 0;
    /**
     * Set while a request is in flight. onScrolled fires many times near the end of the list, and
     * without this flag the same page would be requested repeatedly.
     */
    private boolean loading = false;

    /**
     * Opens with an empty search and no location zone.
     */
    public InputLocationDialog(Integer warehouseId, int documentHeadId, Activity activity, DialogListener listener) {
        this(warehouseId, documentHeadId, activity, listener, "", null);
    }

    public InputLocationDialog(Integer warehouseId, int documentHeadId, Activity activity, DialogListener listener,
                               String searchText, Integer idLocationZone) {
        this.warehouseId = warehouseId;
        this.documentHeadId = documentHeadId;
        this.activity = activity;
        this.listener = listener;
        this.idLocationZone = idLocationZone;

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input_search, null);
        etSearch = view.findViewById(R.id.dialog_input_search_et_search);
        tvEmpty = view.findViewById(R.id.dialog_input_search_tv_empty);
        rvList = view.findViewById(R.id.dialog_input_search_rv_list);
        etSearch.setHint(R.string.input_location_dialog_hint);
        etSearch.setText(searchText);
        // Any editor action, not only Enter, starts a new search from offset zero; returning true
        // keeps the keyboard's default handling from running.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            requestLocationList(false);
            return true;
        });
        rvList.setLayoutManager(new LinearLayoutManager(activity));
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for only when the last one came back full.
                if (!recyclerView.canScrollVertically(1) && adapter != null
                        && adapter.getItemCount() >= queryOffset + QUERY_LIMIT) {
                    requestLocationList(true);
                }
            }
        });

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.input_location_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    String code = etSearch.getText().toString().trim();
                    // With a blank field the button still closes the dialog, but the listener is
                    // not called.
                    if (!code.isEmpty()) choose(code);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
        // Loads the first page for the text passed to the constructor, which is empty when none
        // was given.
        requestLocationList(false);
    }

    private void choose(String code) {
        dialog.dismiss();
        if (listener != null) {
            // The match must cover the whole code: 18 digits, or 20 digits that begin with 00.
            // "00" plus 18 digits gives true, while 19 digits give false.
            listener.onLocationEntered(code, code.matches("(00)?\\d{18}"));
        }
    }

    private void showList(List<ResponseLocation> locations) {
        // A new adapter is built for each fresh search, so rows from an earlier search never mix
        // in.
        adapter = new LocationRecyclerAdapter(activity, new ArrayList<>());
        if (warehouseId != null) adapter.setWarehouseId(warehouseId);
        // A tapped row passes the location's barcode down the same path as a typed code, including
        // the SSCC test.
        adapter.setListeners(location -> choose(location.barcode));
        adapter.appendToList(locations);
        rvList.setAdapter(adapter);
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void requestLocationList(boolean append) {
        if (loading) return;
        loading = true;
        // An append asks for the page after the last loaded one; any other request restarts at 0.
        final int offset = append ? queryOffset + QUERY_LIMIT : 0;
        Call<ResponseLocationList> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", activity)
                .getLocationList(offset, QUERY_LIMIT, warehouseId, etSearch.getText().toString().trim(), documentHeadId, idLocationZone);
        call.enqueue(new Callback<ResponseLocationList>() {
            @Override
            public void onResponse(@NonNull Call<ResponseLocationList> call, @NonNull Response<ResponseLocationList> response) {
                loading = false;
                if (CommonFunctions.requestIsErrorJson(activity, response) || response.body() == null) {
                    // A failed fresh search shows an empty list with its empty text. A failed
                    // append leaves the rows already shown and queryOffset as they were.
                    if (!append) showList(null);
                    return;
                }
                queryOffset = offset;
                // adapter is set here because appends start only from the scroll listener, which
                // requires a non-null adapter.
                if (append) adapter.appendToList(response.body().locationList);
                else showList(response.body().locationList);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseLocationList> call, @NonNull Throwable t) {
                // The flag must be cleared on failure too, or no later search or page could start.
                loading = false;
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }
}
