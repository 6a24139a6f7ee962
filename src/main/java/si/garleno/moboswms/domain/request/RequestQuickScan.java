/*
 * Holds the parameters of one quick scan in private fields behind plain getters and setters, none
 * of which checks its input. The copy constructor duplicates every field one by one. Strings,
 * BigDecimal and Integer values are immutable, but the nested SSCC creation request is shared by
 * the copy and its source. The Date overloads of the due-date and manufacture-date setters format
 * to year-month-day text and store it through the matching String setters.
 */
package si.garleno.moboswms.domain.request;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RequestQuickScan {
    /**
     * Head ids are primitive ints and hold 0 when never set, whereas the location ids below are
     * Integer and can be null.
     */
    private int DocumentHeadId;
    private int PickingHeadId;
    private Integer LocationFromId;
    private Integer LocationToId;
    /**
     * Booleans without an initializer start false, just like the three that are given false
     * explicitly.
     */
    private boolean IsGs1;
    private boolean AddAmountInPack;
    private String Content;
    private String Gtin;
    private String Serial;
    private String SerialLot;
    private String SerialDueDate;
    private String ManufactureDate;
    private String Variety;
    private String CountryCode;
    private boolean IgnoreDueDateExpired;
    /**
     * Null until set; BigDecimal keeps decimal amounts exact, without binary rounding.
     */
    private BigDecimal Gs1Amount;
    private boolean Gs1AmountIsCount;
    private boolean SetAmount;
    private BigDecimal Amount;
    private String BarcodeFull;
    private String ProductCode;

    /**
     * Copies made with the copy constructor point at this same instance, so changing it through
     * one request changes it for the other as well.
     */
    private RequestCreateSscc RequestReceiveCreateSscc;
    private boolean FillExpectedAmount;
    private boolean QuickModeLocationIsSet = false;

    private Integer ProductId;
    private boolean ProductSelectionSupported = false;

    private String SsccCode;

    private boolean AskAmount;

    private boolean AmountIsTotal = false;

    /**
     * Leaves every int at 0, every boolean false and every reference null.
     */
    public RequestQuickScan() {
    }

    // Copy constructor
    public RequestQuickScan(RequestQuickScan other) {
        this.DocumentHeadId = other.DocumentHeadId;
        this.PickingHeadId = other.PickingHeadId;
        this.LocationFromId = other.LocationFromId;
        this.LocationToId = other.LocationToId;
        this.IsGs1 = other.IsGs1;
        this.AddAmountInPack = other.AddAmountInPack;
        this.Content = other.Content;
        this.Gtin = other.Gtin;
        this.Serial = other.Serial;
        this.SerialDueDate = other.SerialDueDate;
        this.ManufactureDate = other.ManufactureDate;
        this.Variety = other.Variety;
        this.CountryCode = other.CountryCode;
        this.IgnoreDueDateExpired = other.IgnoreDueDateExpired;
        this.SerialLot = other.SerialLot;
        this.Gs1Amount = other.Gs1Amount;
        this.Gs1AmountIsCount = other.Gs1AmountIsCount;
        this.Amount = other.Amount;
        this.SetAmount = other.SetAmount;
        this.BarcodeFull = other.BarcodeFull;
        this.ProductCode = other.ProductCode;
        this.RequestReceiveCreateSscc = other.RequestReceiveCreateSscc;
        this.FillExpectedAmount = other.FillExpectedAmount;
        this.QuickModeLocationIsSet = other.QuickModeLocationIsSet;
        this.ProductId = other.ProductId;
        this.ProductSelectionSupported = other.ProductSelectionSupported;
        this.SsccCode = other.SsccCode;
        this.AskAmount = other.AskAmount;
        this.AmountIsTotal = other.AmountIsTotal;
    }

    /**
     * Each accessor stores or returns the value as given, with no validation and no copying.
     */
    public int getDocumentHeadId() {return DocumentHeadId;}
    public void setDocumentHeadId(final int value) {DocumentHeadId = value;}

    public int getPickingHeadId() {return PickingHeadId;}
    public void setPickingHeadId(final int value) {PickingHeadId = value;}

    public Integer getLocationFromId() {return LocationFromId;}
    public void setLocationFromId(final Integer value) {LocationFromId = value;}

    public Integer getLocationToId() {return LocationToId;}
    public void setLocationToId(final Integer value) {LocationToId = value;}

    public boolean isGs1() {return IsGs1;}
    public void setGs1(final boolean value) {IsGs1 = value;}

    public boolean isAddAmountInPack() {return AddAmountInPack;}
    public void setAddAmountInPack(final boolean value) {AddAmountInPack = value;}

    public String getContent() {return Content;}
    public void setContent(final String value) {Content = value;}

    public String getGtin() {return Gtin;}
    public void setGtin(final String value) {Gtin = value;}

    public String getSerial() {return Serial;}
    public void setSerial(final String value) {Serial = value;}

    /**
     * The String setter stores text as is; only the Date overload below guarantees the
     * year-month-day form.
     */
    public String getSerialDueDate() {return SerialDueDate;}
    public void setSerialDueDate(final String value) {SerialDueDate = value;}
    /**
     * A null date clears the field. Otherwise a new US-locale formatter formats the date in the
     * default time zone, and the text goes through the String setter.
     */
    public void setSerialDueDate(final Date value) {
        if (value == null) {
            this.SerialDueDate = null;
        } else {
            setSerialDueDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(value));
        }
    }

    public String getManufactureDate() {return ManufactureDate;}
    public void setManufactureDate(final String value) {ManufactureDate = value;}
    /**
     * Same null handling and formatting as the Date overload of setSerialDueDate.
     */
    public void setManufactureDate(final Date value) {
        if (value == null) {
            this.ManufactureDate = null;
        } else {
            setManufactureDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(value));
        }
    }

    public String getVariety() {return Variety;}
    public void setVariety(final String value) {Variety = value;}

    public String getCountryCode() {return CountryCode;}
    public void setCountryCode(final String value) {CountryCode = value;}

    public boolean isIgnoreDueDateExpired() {return IgnoreDueDateExpired;}
    public void setIgnoreDueDateExpired(boolean ignoreDueDateExpired) {this.IgnoreDueDateExpired = ignoreDueDateExpired;}

    public String getSerialLot() {return SerialLot;}
    public void setSerialLot(final String value) {SerialLot = value;}

    public BigDecimal getGs1Amount() {return Gs1Amount;}
    public void setGs1Amount(final BigDecimal value) {Gs1Amount = value;}

    public boolean isGs1AmountIsCount() {return Gs1AmountIsCount;}
    public void setGs1AmountIsCount(boolean Gs1AmountIsCount) {this.Gs1AmountIsCount = Gs1AmountIsCount;}

    public BigDecimal getAmount() {return Amount;}
    public void setAmount(final BigDecimal value) {Amount = value;}

    /**
     * Sets the SetAmount flag only; the Amount value has its own setter below.
     */
    public boolean isSetAmount() {return SetAmount;}
    public void setSetAmount(final boolean value) {this.SetAmount = value;}

    public String getBarcodeFull() {return BarcodeFull;}
    public void setBarcodeFull(final String value) {BarcodeFull = value;}

    public String getProductCode() {return ProductCode;}
    public void setProductCode(final String value) {ProductCode = value;}

    public void setRequestReceiveCreateSscc(RequestCreateSscc requestReceiveCreateSscc) {this.RequestReceiveCreateSscc = requestReceiveCreateSscc;}
    public RequestCreateSscc getRequestReceiveCreateSscc() {return RequestReceiveCreateSscc;}

    public void setFillExpectedAmount(boolean fillToExpectedAmount)  {this.FillExpectedAmount = fillToExpectedAmount;}
    public boolean isFillExpectedAmount() {return FillExpectedAmount;}

    public void setQuickModeLocationIsSet(boolean quickModeLocationSet) {this.QuickModeLocationIsSet = quickModeLocationSet;}
    public boolean isQuickModeLocationSet() {return QuickModeLocationIsSet;}

    /**
     * Integer rather than int, so an unset product id is null instead of 0.
     */
    public Integer getProductId() {return ProductId;}
    public void setProductId(final Integer value) {ProductId = value;}

    public boolean isProductSelectionSupported() {return ProductSelectionSupported;}
    public void setProductSelectionSupported(final boolean value) {ProductSelectionSupported = value;}

    public String getSsccCode() {return SsccCode;}
    public void setSsccCode(String ssccCode) {this.SsccCode = ssccCode;}

    public boolean isAskAmount() {return AskAmount;}
    public void setAskAmount(boolean askAmount) {this.AskAmount = askAmount;}

    public boolean isAmountIsTotal() {return AmountIsTotal;}
    public void setAmountIsTotal(boolean amountIsTotal) {AmountIsTotal = amountIsTotal;}
}
