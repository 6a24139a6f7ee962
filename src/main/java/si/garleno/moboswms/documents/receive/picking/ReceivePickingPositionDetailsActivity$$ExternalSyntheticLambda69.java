/*
 * Holds an activity reference and eleven values captured when a dialog click listener is built. On
 * a click it forwards them, in field order, with the dialog and the clicked index, to a static
 * method of ReceivePickingPositionDetailsActivity. Because the fields are fixed at construction,
 * these arguments reflect what the caller held when it created the listener.
 */
package si.garleno.moboswms.documents.receive.picking;

import android.content.DialogInterface;

import java.math.BigDecimal;
import java.util.Date;

public final class ReceivePickingPositionDetailsActivity$$ExternalSyntheticLambda69 implements DialogInterface.OnClickListener {
    public final ReceivePickingPositionDetailsActivity f$0;
    /**
     * Captured as a primitive, so its value is frozen at construction.
     */
    public final boolean f$1;
    public final BigDecimal f$2;
    public final BigDecimal f$3;
    public final String f$4;
    public final String f$5;
    public final Date f$6;
    public final String f$7;
    public final String f$8;
    public final String f$9;
    public final String f$10;
    public final String f$11;

    public ReceivePickingPositionDetailsActivity$$ExternalSyntheticLambda69(ReceivePickingPositionDetailsActivity receivePickingPositionDetailsActivity, boolean flag, BigDecimal entered, BigDecimal amountEnteredTotal2, String locationCodeFinal, String itemCode, Date bestBeforeDate, String measureUnit, String defaultLocationCode, String lotCode, String serialCode, String sscc) {
        this.f$0 = receivePickingPositionDetailsActivity;
        this.f$1 = flag;
        this.f$2 = entered;
        this.f$3 = amountEnteredTotal2;
        this.f$4 = locationCodeFinal;
        this.f$5 = itemCode;
        this.f$6 = bestBeforeDate;
        this.f$7 = measureUnit;
        this.f$8 = defaultLocationCode;
        this.f$9 = lotCode;
        this.f$10 = serialCode;
        this.f$11 = sscc;
    }

    /**
     * The int is the button or item index Android reports for the click. It is passed on
     * unchanged, so the static handler can tell which dialog choice was made.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ReceivePickingPositionDetailsActivity.$r8$lambda$sdbB__amLHLJYvQ7MMqX1TAhJCc(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, dialogInterface, i);
    }
}
