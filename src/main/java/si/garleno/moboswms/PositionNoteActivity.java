/*
 * Shows the note text of a document position passed in the launching intent, under a toolbar whose
 * up arrow acts as back. onCreate inflates the layout, binds the view fields, reads the position
 * extra, sets up the toolbar and then fills the note view. That order matters because
 * refreshPositionNote writes to a bound field and reads the extracted position.
 */
package si.garleno.moboswms;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;

import si.garleno.moboswms.domain.DocumentPosition;

public class PositionNoteActivity extends AppCompatActivity {

    DocumentPosition mDocumentPosition;

    @BindView(R.id.activity_position_note_cl_container)
    CoordinatorLayout container;

    @BindView(R.id.content_position_note_tv_note)
    TextView tvPositionNote;

    Activity activity;

    @BindView(R.id.fab_position_note)
    FloatingActionMenu fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_note);
        // Must follow setContentView: binding looks the views up by id in the inflated layout, so
        // binding earlier would fail to find them.
        ButterKnife.bind(this);

        activity = this;

        Bundle extras = getIntent().getExtras();
        // Without extras mDocumentPosition stays null, and the note view keeps its layout text.
        if (extras != null) {
            mDocumentPosition = (DocumentPosition) extras.getParcelable("DOCUMENT_POSITION");
        }

        Toolbar toolbar = findViewById(R.id.activity_position_note_toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        refreshPositionNote();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_position_note, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow leaves the screen exactly as the back button does.
        onBackPressed();
        return true;
    }

    private void refreshPositionNote() {

        // Nothing is written when the position or its note is null, so no null ever reaches
        // setText.
        if(mDocumentPosition != null && mDocumentPosition.getNote() != null) {
            tvPositionNote.setText(mDocumentPosition.getNote());
        }
    }
}
