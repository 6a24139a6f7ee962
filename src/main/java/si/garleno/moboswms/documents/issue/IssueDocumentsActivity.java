/*
 * Lists document heads for one worker menu and opens a document's positions once its settings are
 * in Session. onCreate reads the menu from the intent; onResume asks the server for the heads of
 * the current worker and the menu's id. Each answer, good or bad, goes to showDocuments, which
 * sets the empty label and a fresh adapter whose two click callbacks both lead to openDocument.
 * openDocument passes the head's own ERP setting id and the intent from positionsIntent to
 * startWithDocumentSettings. showDocuments, openDocument and positionsIntent are protected, so a
 * subclass can change what is shown or opened without changing the loading.
 */
package si.garleno.moboswms.documents.issue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.adapters.DocumentsRecyclerAdapter;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentHeadList;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentHeadList;
import si.garleno.moboswms.domain.response.ResponseDocumentSettingList;
import si.garleno.moboswms.domain.response.WorkerMenu;

/**
 * The issue documents of the chosen menu (WORKER_MENU): the heads of the menu's ERP setting, whose id
 * is the menu's id. A document opens its positions once its settings are stored; the list loads again whenever the screen shows.
 * The issue picking, receive picking and refund lists are this list opening other positions screens.
 */
public class IssueDocumentsActivity extends AppCompatActivity {

    protected WorkerMenu mWorkerMenu;
    protected RecyclerView rvDocuments;
    protected TextView tvEmpty;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the saved language and falls back to the device language when the preference is
        // absent, empty or "default". attachBaseContext runs before onCreate, so every view
        // inflated later uses this locale.
        String language = PreferenceManager.getDefaultSharedPreferences(newBase).getString("pref_header_language", Locale.getDefault().getLanguage());
        if (language == null || language.isEmpty() || language.equals("default"))
            language = Locale.getDefault().getLanguage();
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(language)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_documents);
        setSupportActionBar(findViewById(R.id.activity_issue_documents_toolbar));
        rvDocuments = findViewById(R.id.activity_issue_documents_rv_documents);
        tvEmpty = findViewById(R.id.activity_issue_documents_tv_empty);
        rvDocuments.setLayoutManager(new LinearLayoutManager(this));
        // The menu extra must be present: its title and id are read straight away and on every
        // load.
        mWorkerMenu = getIntent().getParcelableExtra("WORKER_MENU");
        setTitle(mWorkerMenu.getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate means that returning from a positions screen
        // reloads the list with any changes.
        requestDocumentHeadList();
    }

    private void requestDocumentHeadList() {
        RequestDocumentHeadList request = new RequestDocumentHeadList();
        // The current worker comes from Session; the menu's id is sent as the ERP setting id.
        request.worker_id = Session.getWorker(this).getId_user();
        request.document_erp_setting_id = mWorkerMenu.getId_worker_menu();
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getDocumentHeadList(request)
                .enqueue(new Callback<ResponseDocumentHeadList>() {
                    @Override
                    public void onResponse(Call<ResponseDocumentHeadList> call, Response<ResponseDocumentHeadList> response) {
                        // On an error answer or an empty body an empty list is shown, so old rows
                        // are replaced and the empty label appears instead of stale data.
                        boolean ok = !CommonFunctions.requestIsErrorJson(IssueDocumentsActivity.this, response) && response.body() != null;
                        showDocuments(ok ? response.body() : new ResponseDocumentHeadList());
                    }

                    @Override
                    public void onFailure(Call<ResponseDocumentHeadList> call, Throwable t) {
                        showDocuments(new ResponseDocumentHeadList());
                        // A failed request also clears the list before the failure is reported.
                        CommonFunctions.requestShowFailure(IssueDocumentsActivity.this, t);
                    }
                });
    }

    protected void showDocuments(ResponseDocumentHeadList list) {
        // documentHeadList is read without a null check, here and on the empty list built in the
        // callbacks.
        tvEmpty.setVisibility(list.documentHeadList.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is built on each load, not updated in place.
        DocumentsRecyclerAdapter adapter = new DocumentsRecyclerAdapter(this, list);
        // Both the row click and the overview callback open the same document; the second listener
        // argument is passed as null.
        adapter.setListeners(new DocumentsRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(ResponseDocumentHead item) {
                openDocument(item);
            }

            @Override
            public void onItemOverview(ResponseDocumentHead item) {
                openDocument(item);
            }
        }, null);
        rvDocuments.setAdapter(adapter);
    }

    protected void openDocument(ResponseDocumentHead head) {
        // Uses the head's own ERP setting id, which may differ from the menu id used to load the
        // list.
        startWithDocumentSettings(this, head.document_erp_setting_id, positionsIntent(head));
    }

    /**
     * The positions screens read the document's settings from Session as they start: the list stores
     * those of the document's ERP setting first, then starts the screen. A failed request starts nothing.
     */
    public static void startWithDocumentSettings(Activity list, int erpSettingId, Intent positions) {
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", list).getDocumentSettings(erpSettingId)
                .enqueue(new Callback<ResponseDocumentSettingList>() {
                    @Override
                    public void onResponse(Call<ResponseDocumentSettingList> call, Response<ResponseDocumentSettingList> response) {
                        // On an error answer or an empty body, nothing is stored and no screen
                        // starts.
                        if (CommonFunctions.requestIsErrorJson(list, response) || response.body() == null) return;
                        Session.setDocumentSettings(response.body(), list);
                        list.startActivity(positions);
                    }

                    @Override
                    public void onFailure(Call<ResponseDocumentSettingList> call, Throwable t) {
                        CommonFunctions.requestShowFailure(list, t);
                    }
                });
    }

    protected Intent positionsIntent(ResponseDocumentHead head) {
        // The head goes in as DOCUMENT_HEAD, the extra the positions screen reads; subclasses
        // override this to open other screens.
        Intent intent = new Intent(this, IssueDocumentPositionsActivity.class);
        intent.putExtra("DOCUMENT_HEAD", head);
        return intent;
    }
}
