/*
 * Packages an activity reference and nine values into a Callable, so code that runs it later,
 * possibly on another thread, gets exactly these arguments. call() passes the ten fields, in field
 * order, to a static method of ReceivePickingPositionDetailsActivity and returns its result
 * unchanged.
 */
package si.garleno.moboswms.documents.receive.picking;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;

public final class ReceivePickingPositionDetailsActivity$$ExternalSyntheticLambda22 implements Callable {
    public final ReceivePickingPositionDetailsActivity f$0;
    public final BigDecimal f$1;
    public final String f$2;
    public final String f$3;
    public final String f$4;
    public final String f$5;
    public final String f$6;
    public final String f$7;
    /**
     * Only the reference is final. Date is mutable, so a change to this object after construction
     * is still seen when call() runs.
     */
    public final Date f$8;
    public final String f$9;

    public ReceivePickingPositionDetailsActivity$$ExternalSyntheticLambda22(ReceivePickingPositionDetailsActivity receivePickingPositionDetailsActivity, BigDecimal entered, String locationCodeFinal, String defaultLocationCode, String itemCode, String lotCode, String serialCode, String sscc, Date bestBeforeDate, String measureUnit) {
        this.f$0 = receivePickingPositionDetailsActivity;
        this.f$1 = entered;
        this.f$2 = locationCodeFinal;
        this.f$3 = defaultLocationCode;
        this.f$4 = itemCode;
        this.f$5 = lotCode;
        this.f$6 = serialCode;
        this.f$7 = sscc;
        this.f$8 = bestBeforeDate;
        this.f$9 = measureUnit;
    }

    /**
     * Argument order must match the static method's parameters, since four adjacent String fields
     * could be swapped without any type error.
     */
    @Override
    public final Object call() {
        return ReceivePickingPositionDetailsActivity.$r8$lambda$Bz_eie3kluH002_Bqa6h3KPl9Ug(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9);
    }
}
