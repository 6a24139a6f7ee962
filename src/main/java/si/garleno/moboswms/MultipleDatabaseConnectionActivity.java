package si.garleno.moboswms;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

/**
 * Several server connections (database connections) kept on the device: the current settings can
 * be saved under a name, and choosing a saved one makes its server, path, user and password the
 * current settings. multiple_db_connection_id names the chosen one; a scanned settings code clears it.
 */
public class MultipleDatabaseConnectionActivity extends AppCompatActivity {

    static final String CONNECTIONS_KEY = "multiple_db_connections";
    static final String SELECTED_KEY = "multiple_db_connection_id";
    private static final String[] SETTINGS = {"server_url", "server_path", "username", "password"};

    static class Connection {
        String id;
        String name;
        String[] values;

        @Override
        public String toString() {
            return name + "\n" + values[0] + values[1];
        }
    }

    private final List<Connection> connections = new ArrayList<>();
    private ListView lvConnections;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_database_connection);
        setSupportActionBar(findViewById(R.id.activity_multiple_db_connection_toolbar));
        setTitle(R.string.multiple_db_connection_title);
        lvConnections = findViewById(R.id.activity_multiple_db_connection_lv_connections);
        tvEmpty = findViewById(R.id.activity_multiple_db_connection_tv_empty);

        List<Connection> saved = WebService.gson.fromJson(CommonFunctions.getStringPreference(this, CONNECTIONS_KEY),
                new TypeToken<List<Connection>>() {}.getType());
        if (saved != null) {
            connections.addAll(saved);
        }
        lvConnections.setOnItemClickListener((parent, view, position, id) -> choose(connections.get(position)));
        lvConnections.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmDelete(connections.get(position));
            return true;
        });
        findViewById(R.id.activity_multiple_db_connection_btn_add).setOnClickListener(v -> askNameAndAdd());
        showConnections();
    }

    private void showConnections() {
        tvEmpty.setVisibility(connections.isEmpty() ? View.VISIBLE : View.GONE);
        lvConnections.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, connections));
        String selected = CommonFunctions.getStringPreference(this, SELECTED_KEY);
        for (int i = 0; i < connections.size(); i++) {
            lvConnections.setItemChecked(i, connections.get(i).id.equals(selected));
        }
    }

    private void save() {
        CommonFunctions.setStringPreference(this, CONNECTIONS_KEY, WebService.gson.toJson(connections));
    }

    private void askNameAndAdd() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.multiple_db_connection_name)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) {
                        return;
                    }
                    Connection connection = new Connection();
                    connection.id = String.valueOf(System.currentTimeMillis());
                    connection.name = name;
                    connection.values = new String[SETTINGS.length];
                    for (int i = 0; i < SETTINGS.length; i++) {
                        connection.values[i] = CommonFunctions.getStringPreference(this, SETTINGS[i]);
                    }
                    connections.add(connection);
                    save();
                    CommonFunctions.setStringPreference(this, SELECTED_KEY, connection.id);
                    showConnections();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void choose(Connection connection) {
        for (int i = 0; i < SETTINGS.length; i++) {
            CommonFunctions.setStringPreference(this, SETTINGS[i], connection.values[i]);
        }
        CommonFunctions.setStringPreference(this, SELECTED_KEY, connection.id);
        Toast.makeText(this, getString(R.string.multiple_db_connection_chosen, connection.name), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void confirmDelete(Connection connection) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.multiple_db_connection_delete, connection.name))
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    connections.remove(connection);
                    save();
                    showConnections();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
