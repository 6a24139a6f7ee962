/*
 * Shows the logged-in worker's menus, fetched from the web service and grouped by document type.
 * onCreate closes the screen if the session has no worker; otherwise it sets the toolbar title and
 * starts the asynchronous request, whose callback passes the body through groupMenus into
 * showMenus. Clicking a single menu opens it directly, while clicking a group opens a dialog
 * listing that group's menus. Either way openMenu stores the menu in Session and starts the
 * selector's list activity. The language preference is applied in attachBaseContext, before any
 * layout is inflated.
 */
package si.garleno.moboswms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumDocumentTypeSelector;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.adapters.ActionGroupMenuRecyclerAdapter;
import si.garleno.moboswms.adapters.ActionMenuRecyclerAdapter;
import si.garleno.moboswms.domain.GroupWorkerMenu;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseWorker;
import si.garleno.moboswms.domain.response.WorkerMenu;

/**
 * The main menu after login: the worker's menus from the server, grouped by kind. Choosing one
 * stores it in the session and opens its list of documents. Back returns to the login, which logs out.
 */
public class MenuActivity extends AppCompatActivity {

    private RecyclerView rvMenu;
    private TextView tvEmpty;
    private AlertDialog groupDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // A missing, empty or "default" preference falls back to the device's language; wrapping
        // here makes every resource this activity loads use the chosen locale.
        String language = PreferenceManager.getDefaultSharedPreferences(newBase).getString("pref_header_language", Locale.getDefault().getLanguage());
        if (language == null || language.isEmpty() || language.equals("default"))
            language = Locale.getDefault().getLanguage();
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(language)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Toolbar toolbar = findViewById(R.id.activity_menu_toolbar);
        setSupportActionBar(toolbar);
        rvMenu = findViewById(R.id.activity_menu_rv_menu);
        tvEmpty = findViewById(R.id.activity_menu_tv_empty);
        rvMenu.setLayoutManager(new LinearLayoutManager(this));

        // Nothing is requested without a worker in the session.
        ResponseWorker worker = Session.getWorker(this);
        if (worker == null) {
            finish();
            return;
        }
        toolbar.setTitle(worker.getFull_name());
        requestMenus(worker.getId_user());
    }

    /**
     * Runs asynchronously. An error response or a null body shows an empty list with the empty
     * text; a network failure does the same and also reports the error.
     */
    private void requestMenus(int idUser) {
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getWorkerMenus(idUser)
                .enqueue(new Callback<List<WorkerMenu>>() {
                    @Override
                    public void onResponse(Call<List<WorkerMenu>> call, Response<List<WorkerMenu>> response) {
                        if (!CommonFunctions.requestIsErrorJson(MenuActivity.this, response) && response.body() != null) {
                            showMenus(groupMenus(response.body()));
                        } else {
                            showMenus(new ArrayList<>());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<WorkerMenu>> call, Throwable t) {
                        showMenus(new ArrayList<>());
                        CommonFunctions.requestShowFailure(MenuActivity.this, t);
                    }
                });
    }

    /**
     * One group per kind of menu, in the order of the kinds' weights; menus of a kind that no
     * screen handles are left out.
     */
    static List<GroupWorkerMenu> groupMenus(List<WorkerMenu> menus) {
        // The first menu of a type creates its group and later menus of that type are appended.
        // For example, menus of types 5, 9 and 5, where type 9 has no selector, give one group of
        // type 5 holding two menus.
        Map<Integer, GroupWorkerMenu> groups = new LinkedHashMap<>();
        for (WorkerMenu menu : menus) {
            int type = menu.getId_document_type();
            if (EnumDocumentTypeSelector.fromDocumentType(type) == null) {
                continue;
            }
            GroupWorkerMenu group = groups.get(type);
            if (group == null) {
                groups.put(type, new GroupWorkerMenu(type, menu));
            } else {
                group.workerMenuList.add(menu);
            }
        }
        List<GroupWorkerMenu> list = new ArrayList<>(groups.values());
        // The final order comes from the comparator, not from the server's order or from map
        // insertion.
        Collections.sort(list, GroupWorkerMenu.comparator);
        return list;
    }

    private void showMenus(List<GroupWorkerMenu> groups) {
        // A new adapter is built on each call, so an empty result also replaces any earlier list.
        tvEmpty.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        ActionGroupMenuRecyclerAdapter adapter = new ActionGroupMenuRecyclerAdapter(this, groups);
        adapter.setListeners(new ActionGroupMenuRecyclerAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClick(WorkerMenu menu) {
                openMenu(menu);
            }

            @Override
            public void onGroupClick(List<WorkerMenu> groupMenuList) {
                showGroup(groupMenuList);
            }
        });
        rvMenu.setAdapter(adapter);
    }

    /**
     * The menus of one kind, to choose from.
     */
    private void showGroup(List<WorkerMenu> menus) {
        // A fresh list and dialog are built per click, and groupDialog keeps the latest one so an
        // item click can dismiss it. The title comes from the first menu, so menus must not be
        // empty.
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        ActionMenuRecyclerAdapter adapter = new ActionMenuRecyclerAdapter(this, menus);
        adapter.setListeners(menu -> {
            // Dismissed first, so the dialog is not still open when the worker comes back from the
            // list.
            groupDialog.dismiss();
            openMenu(menu);
        });
        list.setAdapter(adapter);
        groupDialog = new AlertDialog.Builder(this)
                .setTitle(EnumDocumentTypeSelector.getSelectorTitle(this, menus.get(0).getId_document_type()))
                .setView(list)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void openMenu(WorkerMenu menu) {
        // Returns non-null for menus that passed the groupMenus filter. The menu goes both into
        // Session and, as the WORKER_MENU extra, into the intent.
        EnumDocumentTypeSelector selector = EnumDocumentTypeSelector.fromDocumentType(menu.getId_document_type());
        Session.setMenu(menu, getApplicationContext());
        Intent intent = new Intent(this, selector.listActivity);
        intent.putExtra("WORKER_MENU", menu);
        startActivity(intent);
    }
}
