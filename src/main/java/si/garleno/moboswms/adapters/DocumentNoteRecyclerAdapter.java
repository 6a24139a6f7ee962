/*
 * Shows a list of notes in a RecyclerView, one row per ResponseNote with the worker's full name,
 * the time it was last modified and the message text. The list given to the constructor is kept by
 * reference and read on each bind, so a caller that changes it must notify the adapter itself.
 */
package si.garleno.moboswms.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponseNote;
import si.garleno.moboswms.R;

public class DocumentNoteRecyclerAdapter extends RecyclerView.Adapter<DocumentNoteRecyclerAdapter.DocumentNoteViewHolder> {

    /**
     * Kept by reference. A null list is handled only by getItemCount, which then reports zero
     * rows, so binding is never reached.
     */
    private List<ResponseNote> mOriginalList;

    public DocumentNoteRecyclerAdapter(List<ResponseNote> mOriginalList) {
        this.mOriginalList = mOriginalList;
    }

    @NonNull
    @Override
    public DocumentNoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_document_note_element, parent, false);
        return new DocumentNoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentNoteViewHolder holder, int position) {
        ResponseNote row = mOriginalList.get(position);
        holder.tvWorkerName.setText(row.worker_full_name);
        // Uses the default locale with a medium date style and a short time style, and needs a
        // non-null modify_datetime.
        holder.tvLastModify.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(row.modify_datetime));
        holder.tvMessage.setText(row.message);
    }

    @Override
    public int getItemCount() {
        return (mOriginalList != null ? mOriginalList.size() : 0);
    }

    public class DocumentNoteViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvWorkerName;
        protected TextView tvLastModify;
        protected TextView tvMessage;

        /**
         * The three text views are looked up once here, so binding only has to set their text.
         */
        public DocumentNoteViewHolder(View itemView) {
            super(itemView);
            tvWorkerName = itemView.findViewById(R.id.rv_document_note_element_tv_worker_name);
            tvLastModify = itemView.findViewById(R.id.rv_document_note_element_tv_modify_datetime);
            tvMessage = itemView.findViewById(R.id.rv_document_note_element_tv_message);
        }
    }

}
