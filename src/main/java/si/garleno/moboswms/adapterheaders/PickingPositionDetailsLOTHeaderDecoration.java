package si.garleno.moboswms.adapterheaders;

import android.content.Context;

import si.garleno.moboswms.R;

/**
 * Column header above the first row of a picking position's lot list: "Lot / due date" on the left,
 * "Amount / expected" on the right, drawn as the SSCC header is.
 */
public class PickingPositionDetailsLOTHeaderDecoration extends PositionDetailsSSCCHeaderDecoration {

    public PickingPositionDetailsLOTHeaderDecoration(Context context) {
        super(context, R.string.header_decoration_lot, R.string.header_decoration_lot_amount);
    }
}
