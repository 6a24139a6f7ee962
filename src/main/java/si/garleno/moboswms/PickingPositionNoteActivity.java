package si.garleno.moboswms;

import android.os.Bundle;
import android.os.Parcelable;

import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * The position note screen as the picking detail screens open it (DOCUMENT_POSITION, SOURCE_ACTIVITY):
 * PositionNoteActivity, which reads a DocumentPosition. Issue picking sends its row
 * (DocumentPositionViewLine), whose note is handed on as a DocumentPosition.
 */
public class PickingPositionNoteActivity extends PositionNoteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Parcelable position = getIntent().getParcelableExtra("DOCUMENT_POSITION");
        if (position instanceof DocumentPositionViewLine) {
            DocumentPosition documentPosition = new DocumentPosition();
            documentPosition.setNote(((DocumentPositionViewLine) position).getNote());
            getIntent().putExtra("DOCUMENT_POSITION", documentPosition);
        }
        super.onCreate(savedInstanceState);
    }
}
