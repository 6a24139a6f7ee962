package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.view.View;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;

import si.garleno.moboswms.domain.GS1;

/**
 * Pushes an amount change of the current position to the server as a new or updated position
 * detail and returns the server's ResponseDocumentPositionDetail, or null on an error response.
 * The activity's createNewPositionDetail builds the request from its current head, position,
 * detail, product and location, so the head, document type, position, lot flag, process stage, GS1
 * and container arguments are not read again here.
 */
public class RequestDocumentPositionDetailPush implements Callable<Object> {
    private final ReceivePickingPositionDetailsActivity activity;
    private final BigDecimal newAmount;
    private final String barcode;
    private final String serial;
    private final Date dueDate;
    private final String serialLot;
    private final String scannedBarcodeFull;
    private final String prodDate;
    private final String variety;
    private final String countryCode;

    public RequestDocumentPositionDetailPush(Activity activity, int idDocumentHead, Integer idDocumentType, Integer idDocumentPosition,
                                             BigDecimal newAmount, String barcode, String serial, Date dueDate, String serialLot,
                                             boolean lot, Integer idProductLotProcessStage, String scannedBarcodeFull, String prodDate,
                                             GS1 gs1, String variety, String countryCode, View container) {
        this.activity = (ReceivePickingPositionDetailsActivity) activity;
        this.newAmount = newAmount;
        this.barcode = barcode;
        this.serial = serial;
        this.dueDate = dueDate;
        this.serialLot = serialLot;
        this.scannedBarcodeFull = scannedBarcodeFull;
        this.prodDate = prodDate;
        this.variety = variety;
        this.countryCode = countryCode;
    }

    @Override
    public Object call() throws Exception {
        return activity.createNewPositionDetail(newAmount, barcode, scannedBarcodeFull, variety, countryCode, serial, serialLot, dueDate, prodDate);
    }
}
