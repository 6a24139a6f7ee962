package si.garleno.moboswms.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Result of parsing one barcode (see GS1Parser). Every AI value is a String and null when the code
 * does not carry it; GS1Merge merges all instance fields except originalInput, gs1Match,
 * gs1FakeMatch, parsedAICount, countFromBarcode and isEAN13WeightCode. Dates are kept as the raw
 * YYMMDD of the code.
 */
public class GS1 implements Serializable {
    private String sscc;            // 00
    private String gtin;            // 01
    private String content;         // 02
    private String lot;             // 10
    private String prodDate;        // 11
    private String dueDate;         // 12
    private String bestBeforeDate;  // 15
    private String expirationDate;  // 17
    private String serial;          // 21
    private String count;           // 30, 37, or the net weight when it is used as amount
    private String orderNumber;     // 400

    private String originalInput;
    private boolean gs1Match;
    private boolean gs1FakeMatch;
    private int parsedAICount;
    private boolean countFromBarcode;
    private boolean isEAN13WeightCode;

    public boolean isGS1() {
        return gs1Match;
    }

    public void setGS1MatchResult(boolean gs1Match) {
        this.gs1Match = gs1Match;
    }

    /** True when a plain (non-GS1) scan was taken as the lot or serial of a confirmed product. */
    public boolean isFakeGS1() {
        return gs1FakeMatch;
    }

    public void setGS1FakeMatchResult(boolean gs1FakeMatch) {
        this.gs1FakeMatch = gs1FakeMatch;
    }

    public String getSscc() {
        return sscc;
    }

    public void setSscc(String sscc) {
        this.sscc = sscc;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public String getProdDate() {
        return prodDate;
    }

    public void setProdDate(String prodDate) {
        this.prodDate = prodDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getBestBeforeDate() {
        return bestBeforeDate;
    }

    public void setBestBeforeDate(String bestBeforeDate) {
        this.bestBeforeDate = bestBeforeDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /** The amount as plain decimal text, e.g. "5" or "1.25". */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOriginalInput() {
        return originalInput;
    }

    public void setOriginalInput(String originalInput) {
        this.originalInput = originalInput;
    }

    public int getParsedAICount() {
        return parsedAICount;
    }

    public void setParsedAICount(int parsedAICount) {
        this.parsedAICount = parsedAICount;
    }

    public void setCountFromBarcode(boolean countFromBarcode) {
        this.countFromBarcode = countFromBarcode;
    }

    public boolean getIsEAN13WeightCode() {
        return isEAN13WeightCode;
    }

    public void setIsEAN13WeightCode(boolean isEAN13WeightCode) {
        this.isEAN13WeightCode = isEAN13WeightCode;
    }

    public String getSerialOrLot() {
        return serial != null ? serial : lot;
    }

    /** Type 2 (lot) gives the lot, types 3 and 4 (serial) the serial, any other type either. */
    public String getSerialOrLot(int productType) {
        if (productType == 2) {
            return lot;
        }
        if (productType == 3 || productType == 4) {
            return serial;
        }
        return getSerialOrLot();
    }

    /** The expiration date (17), else the best-before date (15), as a date; null when neither is valid. */
    public Date getSerialDueDate() {
        Date date = toDate(expirationDate);
        return date != null ? date : toDate(bestBeforeDate);
    }

    /**
     * A GS1 date YYMMDD at local midnight. Day 00 is the last day of the month; the century is the
     * one that puts the year within 49 years ahead and 50 years back of this year.
     */
    public static Date toDate(String yymmdd) {
        if (yymmdd == null || !yymmdd.matches("\\d{6}")) {
            return null;
        }
        int yy = Integer.parseInt(yymmdd.substring(0, 2));
        int month = Integer.parseInt(yymmdd.substring(2, 4));
        int day = Integer.parseInt(yymmdd.substring(4, 6));
        if (month < 1 || month > 12) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        int year = thisYear / 100 * 100 + yy;
        int diff = yy - thisYear % 100;
        if (diff >= 51) {
            year -= 100;
        } else if (diff <= -50) {
            year += 100;
        }

        calendar.clear();
        calendar.set(year, month - 1, 1);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (day > lastDay) {
            return null;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day == 0 ? lastDay : day);
        return calendar.getTime();
    }

    /**
     * The values as one GS1 element string (no symbology prefix), a GS after each variable-length
     * value but the last. A GTIN that is not up to 14 digits and a count that no AI can hold are
     * left out.
     */
    public String toGS1String() {
        StringBuilder fixed = new StringBuilder();
        StringBuilder variable = new StringBuilder();
        append(fixed, "00", sscc);
        if (gtin != null && gtin.matches("\\d{1,14}")) {
            append(fixed, "01", String.format("%14s", gtin).replace(' ', '0'));
        }
        append(fixed, "02", content);
        append(fixed, "11", prodDate);
        append(fixed, "12", dueDate);
        append(fixed, "15", bestBeforeDate);
        append(fixed, "17", expirationDate);

        BigDecimal amount = null;
        try {
            amount = count != null ? new BigDecimal(count).stripTrailingZeros() : null;
        } catch (NumberFormatException e) {
            // not a number: left out
        }
        if (amount != null && amount.signum() > 0) {
            if (amount.scale() <= 0 && amount.precision() - amount.scale() <= 8) {
                appendVariable(variable, content != null ? "37" : "30", amount.toPlainString());
            } else if (amount.scale() > 0 && amount.scale() <= 5 && amount.precision() <= 6) {
                String digits = amount.unscaledValue().toString();
                append(fixed, "310" + amount.scale(), String.format("%6s", digits).replace(' ', '0'));
            }
        }

        appendVariable(variable, "10", lot);
        appendVariable(variable, "21", serial);
        appendVariable(variable, "400", orderNumber);
        return fixed.toString() + variable;
    }

    private static void append(StringBuilder sb, String ai, String value) {
        if (value != null) {
            sb.append(ai).append(value);
        }
    }

    private static void appendVariable(StringBuilder sb, String ai, String value) {
        if (value != null) {
            if (sb.length() > 0) {
                sb.append('\u001D');
            }
            sb.append(ai).append(value);
        }
    }
}
