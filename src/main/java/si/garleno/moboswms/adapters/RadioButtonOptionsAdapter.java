/*
 * Shows a list of string pairs as radio-button rows, with each row's label taken from the pair's
 * second element. Tapping either the row or its radio button hands the whole pair to the selection
 * listener. The adapter keeps no selected position and never sets a radio button's checked state,
 * so which option is marked is left to the RadioButton and to whatever the listener does. The list
 * is kept by reference and has to be non-null, because getItemCount reads its size directly.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import si.garleno.moboswms.R;

public class RadioButtonOptionsAdapter extends RecyclerView.Adapter<RadioButtonOptionsAdapter.RadioButtonOptionsViewHolder> {
    //region INTERFACE METHODS
    public interface OnTargetSelectionChangedListener {
        /**
         * Gets the whole pair, so the listener can read the first element, which no row displays.
         */
        void onTargetSelectionChanged(Pair<String, String> source);
    }
    //endregion

    private Context mContext;
    /**
     * Must not be null: getItemCount calls size without a check.
     */
    private List<Pair<String, String>> originalList;
    /**
     * Read at tap time, so taps before setListeners do nothing.
     */
    private OnTargetSelectionChangedListener mSelectListener;
    public RadioButtonOptionsAdapter(Context context, List<Pair<String, String>> originalList) {
        super();
        this.mContext = context;
        this.originalList = originalList;
    }

    public void setListeners(
            OnTargetSelectionChangedListener selectListener) {
        this.mSelectListener = selectListener;
    }

    //region OVERRIDE METHODS
    @Override
    public RadioButtonOptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutInflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_radio_button_options_element, parent, false);
        return new RadioButtonOptionsViewHolder(layoutInflater);
    }
    @Override
    public void onBindViewHolder(RadioButtonOptionsViewHolder viewHolder, int position) {
        final Pair<String, String> item = originalList.get(position);

        // Only the second element is shown; the first travels to the listener with the pair.
        viewHolder.tvOptionName.setText(originalList.get(position).second);
        // Tapping the row container reports the same pair as tapping the radio button.
        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListener != null) {
                    mSelectListener.onTargetSelectionChanged(item);
                }
            }
        });
        // The radio button gets its own handler because the container's handler does not receive
        // taps that land on the button.
        viewHolder.rbOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListener != null) {
                    mSelectListener.onTargetSelectionChanged(item);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // Throws NullPointerException when the adapter was built with a null list.
        return originalList.size();
    }
    //endregion



    //region VIEW HOLDER
    public class RadioButtonOptionsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvOptionName;
        protected RadioButton rbOption;
        protected LinearLayout llContainer;

        public RadioButtonOptionsViewHolder(View itemView) {
            super(itemView);

            // Each cast must match the view type in the row layout or the constructor throws
            // ClassCastException.
            tvOptionName = (TextView) itemView.findViewById(R.id.radio_button_options_tv_option);
            rbOption = (RadioButton) itemView.findViewById(R.id.radio_button_options_rb_option);
            llContainer = (LinearLayout) itemView.findViewById(R.id.radio_button_options_ll_container);
        }
    }
    //endregion
}
