/*
 * Parcelable value object for one detail row of a document position: product, its own and the
 * position's amounts, serial and lot data, source and target stock with location barcodes, worker,
 * selection flag and lot attributes such as manufacture date, cleanliness and quarantine.
 * Instances come from the no-argument constructor plus setters, from
 * convertToDocumentPositionDetail for a product serial record, or from a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * the parcel carries no field names. getDetailAmount and getExpectedAmount cover missing values
 * with zero or a fallback, while the raw fields may stay null.
 */
package si.garleno.moboswms.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

import si.garleno.moboswms.domain.response.ResponseProductSerial;

public class DocumentPositionDetail implements Parcelable {
    private Integer id;
    private Integer idDocumentPosition;
    private int idProduct;
    private String productCode;
    /**
     * The detail's own counted and expected amounts; both may be null, and getDetailAmount reports
     * a null counted amount as zero.
     */
    private BigDecimal detailAmount;
    private BigDecimal detailExpectedAmount;
    /**
     * Amounts of the whole position, carried on each detail; positionExpectedAmount is the
     * fallback that getExpectedAmount uses when the detail has no expected amount of its own.
     */
    private BigDecimal positionSumAmount;
    private BigDecimal positionExpectedAmount;
    private String serial;
    private Date serialDueDate;
    /**
     * Only stored and parcelled in this class; its setter and the Parcel constructor are the only
     * places that assign it.
     */
    private boolean dueDateAcceptable;
    private Integer idStockFrom;
    private String locationFromBarcode;
    private Integer idStockTo;
    private String locationToBarcode;
    private Integer idWorker;
    private boolean selected;
    private String serialLot;
    private String SSCCCode;
    private boolean unchangeableSerialOrLot;
    /**
     * Id of the product serial record the lot data came from; it has no setter, so only
     * convertToDocumentPositionDetail and the Parcel constructor fill it.
     */
    private Integer idProductSerial;
    private String description;
    private String note;
    private Date manufactureDate;
    private BigDecimal cleanliness;
    private boolean quarantine;
    private String variety;
    private String countryCode;
    /**
     * ViewType value of the row in the detail lists (SSCC rows apart from the others).
     */
    public int viewType;

    /**
     * Detail carrying the lot or serial data of a product serial record, for the lot information
     * input. It has no id and no amounts.
     */
    public static DocumentPositionDetail convertToDocumentPositionDetail(ResponseProductSerial productSerial) {
        // Every other field keeps its default: id, amounts, serialLot, stocks, locations and
        // worker stay null, idProduct is 0 and the booleans are false. productSerial must not be
        // null, since the first field read on it would throw NullPointerException.
        DocumentPositionDetail detail = new DocumentPositionDetail();
        detail.idProductSerial = productSerial.id;
        detail.serial = productSerial.serial;
        detail.serialDueDate = productSerial.getSerialDueDate();
        detail.description = productSerial.description;
        detail.note = productSerial.note;
        detail.manufactureDate = productSerial.manufacture_date;
        detail.cleanliness = productSerial.cleanliness;
        detail.quarantine = productSerial.quarantine;
        detail.variety = productSerial.variety;
        detail.countryCode = productSerial.country_code;
        return detail;
    }

    /**
     * The detail's own expected amount wins when set, otherwise the position's is used: detail 3
     * with position 10 gives 3, detail null with position 10 gives 10. Unlike getDetailAmount, it
     * returns null when both are null.
     */
    public BigDecimal getExpectedAmount() {
        return this.getDetailExpectedAmount() != null ? this.getDetailExpectedAmount() : this.getPositionExpectedAmount();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdDocumentPosition() {
        return idDocumentPosition;
    }

    public void setIdDocumentPosition(Integer idDocumentPosition) {
        this.idDocumentPosition = idDocumentPosition;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Null is reported as BigDecimal.ZERO so callers can add or compare without a null check; the
     * field itself keeps null, and writeToParcel writes the raw field, so a null amount survives a
     * parcel round trip.
     */
    public BigDecimal getDetailAmount() {
        if (detailAmount == null) {
            return BigDecimal.ZERO;
        }
        return detailAmount;
    }

    public void setDetailAmount(BigDecimal detailAmount) {
        this.detailAmount = detailAmount;
    }

    public BigDecimal getDetailExpectedAmount() {
        return detailExpectedAmount;
    }

    public void setDetailExpectedAmount(BigDecimal detailExpectedAmount) {
        this.detailExpectedAmount = detailExpectedAmount;
    }

    public BigDecimal getPositionSumAmount() {
        return positionSumAmount;
    }

    public void setPositionSumAmount(BigDecimal positionSumAmount) {
        this.positionSumAmount = positionSumAmount;
    }

    public BigDecimal getPositionExpectedAmount() {
        return positionExpectedAmount;
    }

    public void setPositionExpectedAmount(BigDecimal positionExpectedAmount) {
        this.positionExpectedAmount = positionExpectedAmount;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public Date getSerialDueDate() {
        return serialDueDate;
    }

    public void setSerialDueDate(Date serialDueDate) {
        this.serialDueDate = serialDueDate;
    }

    public Integer getIdStockFrom() {
        return idStockFrom;
    }

    public void setIdStockFrom(Integer idStockFrom) {
        this.idStockFrom = idStockFrom;
    }

    public String getLocationFromBarcode() {
        return locationFromBarcode;
    }

    public void setLocationFromBarcode(String locationFromBarcode) {
        this.locationFromBarcode = locationFromBarcode;
    }

    public Integer getIdStockTo() {
        return idStockTo;
    }

    public void setIdStockTo(Integer idStockTo) {
        this.idStockTo = idStockTo;
    }

    public String getLocationToBarcode() {
        return locationToBarcode;
    }

    public void setLocationToBarcode(String locationToBarcode) {
        this.locationToBarcode = locationToBarcode;
    }

    public Integer getIdWorker() {
        return idWorker;
    }

    public void setIdWorker(Integer idWorker) {
        this.idWorker = idWorker;
    }

    /**
     * Leaves every field at its Java default; callers fill it through the setters.
     */
    public DocumentPositionDetail() {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSerialLot() {
        return serialLot;
    }

    public void setSerialLot(String serialLot) {
        this.serialLot = serialLot;
    }

    public String getSSCCCode() {
        return SSCCCode;
    }

    public void setSSCCCode(String SSCCCode) {
        this.SSCCCode = SSCCCode;
    }

    /**
     * True for a detail delegated to this position: its serial or lot must not change.
     */
    public boolean getUnchangeableSerialOrLot() {
        return unchangeableSerialOrLot;
    }

    public void setUnchangeableSerialOrLot(boolean unchangeableSerialOrLot) {
        this.unchangeableSerialOrLot = unchangeableSerialOrLot;
    }

    public Integer getIdProductSerial() {
        return idProductSerial;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getManufactureDate() {
        return manufactureDate;
    }

    public void setManufactureDate(Date manufactureDate) {
        this.manufactureDate = manufactureDate;
    }

    public BigDecimal getCleanliness() {
        return cleanliness;
    }

    public void setCleanliness(BigDecimal cleanliness) {
        this.cleanliness = cleanliness;
    }

    public boolean isQuarantine() {
        return quarantine;
    }

    public void setQuarantine(boolean quarantine) {
        this.quarantine = quarantine;
    }

    public String getVariety() {
        return variety;
    }

    public void setVariety(String variety) {
        this.variety = variety;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed Integer ids so that a null id is kept, which writeInt
        // could not do.
        dest.writeValue(this.id);
        dest.writeValue(this.idDocumentPosition);
        dest.writeInt(this.idProduct);
        dest.writeString(this.productCode);
        // Amounts are written as Serializable, which also carries a null value through to
        // readSerializable.
        dest.writeSerializable(this.detailAmount);
        dest.writeSerializable(this.detailExpectedAmount);
        dest.writeSerializable(this.positionSumAmount);
        dest.writeSerializable(this.positionExpectedAmount);
        dest.writeString(this.serial);
        dest.writeString(this.serialLot);
        // Dates travel as epoch milliseconds with -1 standing for null; the reader turns -1 back
        // into null.
        dest.writeLong(this.serialDueDate != null ? this.serialDueDate.getTime() : -1);
        // Booleans are written as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isDueDateAcceptable() ? (byte) 1 : (byte) 0);
        dest.writeValue(this.idStockFrom);
        dest.writeString(this.locationFromBarcode);
        dest.writeValue(this.idStockTo);
        dest.writeString(this.locationToBarcode);
        dest.writeValue(this.idWorker);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.SSCCCode);
        dest.writeByte(this.unchangeableSerialOrLot ? (byte) 1 : (byte) 0);
        dest.writeValue(this.idProductSerial);
        dest.writeString(this.description);
        dest.writeString(this.note);
        dest.writeLong(this.manufactureDate != null ? this.manufactureDate.getTime() : -1);
        dest.writeSerializable(this.cleanliness);
        dest.writeByte(this.quarantine ? (byte) 1 : (byte) 0);
        dest.writeString(this.variety);
        dest.writeString(this.countryCode);
        dest.writeInt(this.viewType);
    }

    protected DocumentPositionDetail(Parcel in) {
        // Reads must match writeToParcel in order and type; readValue returns the boxed Integer,
        // or null when null was written.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.idDocumentPosition = (Integer) in.readValue(Integer.class.getClassLoader());
        this.idProduct = in.readInt();
        this.productCode = in.readString();
        this.detailAmount = (BigDecimal) in.readSerializable();
        this.detailExpectedAmount = (BigDecimal) in.readSerializable();
        this.positionSumAmount = (BigDecimal) in.readSerializable();
        this.positionExpectedAmount = (BigDecimal) in.readSerializable();
        this.serial = in.readString();
        this.serialLot = in.readString();
        long tmpSerialDueDate = in.readLong();
        this.serialDueDate = tmpSerialDueDate == -1 ? null : new Date(tmpSerialDueDate);
        // Any nonzero byte reads back as true.
        this.setDueDateAcceptable(in.readByte() != 0);
        this.idStockFrom = (Integer) in.readValue(Integer.class.getClassLoader());
        this.locationFromBarcode = in.readString();
        this.idStockTo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.locationToBarcode = in.readString();
        this.idWorker = (Integer) in.readValue(Integer.class.getClassLoader());
        this.selected = in.readByte() != 0;
        this.SSCCCode = in.readString();
        this.unchangeableSerialOrLot = in.readByte() != 0;
        this.idProductSerial = (Integer) in.readValue(Integer.class.getClassLoader());
        this.description = in.readString();
        this.note = in.readString();
        long tmpManufactureDate = in.readLong();
        // manufactureDate uses the same -1 sentinel for null as serialDueDate.
        this.manufactureDate = tmpManufactureDate == -1 ? null : new Date(tmpManufactureDate);
        this.cleanliness = (BigDecimal) in.readSerializable();
        this.quarantine = in.readByte() != 0;
        this.variety = in.readString();
        this.countryCode = in.readString();
        this.viewType = in.readInt();
    }

    public boolean isDueDateAcceptable() {
        return dueDateAcceptable;
    }

    public void setDueDateAcceptable(boolean dueDateAcceptable) {
        this.dueDateAcceptable = dueDateAcceptable;
    }

    /**
     * Android uses this public static CREATOR to rebuild instances from a Parcel and to allocate
     * typed arrays of them.
     */
    public static final Creator<DocumentPositionDetail> CREATOR = new Creator<DocumentPositionDetail>() {
        @Override
        public DocumentPositionDetail createFromParcel(Parcel source) {
            return new DocumentPositionDetail(source);
        }

        @Override
        public DocumentPositionDetail[] newArray(int size) {
            return new DocumentPositionDetail[size];
        }
    };

}
