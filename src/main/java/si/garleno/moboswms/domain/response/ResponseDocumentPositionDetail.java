/*
 * One detail row under a document position. It holds the expected and booked amounts at both the
 * position and detail level, the stock moves, serial and lot data, and SSCC and scan lists. Two
 * getters normalise raw values: a missing amount becomes zero, and the due-date text becomes a
 * Date.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.domain.request.RequestSsccData;

public class ResponseDocumentPositionDetail {
    public int id_document_position;
    public int id_product;
    public String product_code;
    public BigDecimal position_expected_amount;
    public BigDecimal detail_expected_amount;
    public BigDecimal position_sum_amount;
    public BigDecimal detail_amount;
    public Integer id;
    public Integer id_worker;
    public Integer id_stock_from;
    public Integer id_stock_to;
    public BigDecimal positionSumAmount;
    /**
     * Kept as text and exposed only through getSerialDueDate, which parses it.
     */
    private String serial_due_date;
    public String serial;
    public String serial_lot;
    public boolean dueDateAcceptable;
    public boolean parentPositionDeleted;
    public int affectedRows;
    public String location_from_barcode;
    public String location_to_barcode;
    public BigDecimal complete_position_sum_amount;
    /**
     * Set instead of a created detail when the request removed the detail with this id.
     */
    public Integer idDetailDeleted;
    public String sscc;
    public List<RequestSsccData> ssccList;
    public List<ResponsePositionDetailScan> scanList;
    public boolean unchangeable_serial_or_lot;

    /**
     * A null detail_amount reads as zero.
     */
    public BigDecimal getDetailAmount() {
        return detail_amount == null ? BigDecimal.ZERO : detail_amount;
    }

    /**
     * Returns null when the text is null. Otherwise it parses a yyyy-MM-dd value using Locale.US
     * into midnight in the default time zone. If parsing fails, the exception is logged through
     * CommonFunctions.crashlyticsLog and null is returned instead of being thrown.
     */
    public Date getSerialDueDate() {
        try {
            if (serial_due_date == null) return null;
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between callers.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(serial_due_date);
        } catch (ParseException e) {
            CommonFunctions.crashlyticsLog(e, "getSerialDueDate");
            return null;
        }
    }
}
