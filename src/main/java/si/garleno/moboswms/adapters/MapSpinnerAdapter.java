/*
 * Spinner adapter over a fixed SpinnerPair array. It shows each pair's get_value text in white,
 * both in the closed spinner and in the drop-down list.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import si.garleno.moboswms.domain.SpinnerPair;

public class MapSpinnerAdapter extends ArrayAdapter<SpinnerPair> {

    private Context context;
    private SpinnerPair[] values;

    public MapSpinnerAdapter(Context context, int textViewResourceId, SpinnerPair[] values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    /**
     * The count, the items and the ids all come from the stored array; an item's id is its
     * position.
     */
    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public SpinnerPair getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is not reused. As a result, the
        // layout given as textViewResourceId plays no part in how rows look.
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setText(values[position].get_value());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setText(values[position].get_value());
        return label;
    }
}
