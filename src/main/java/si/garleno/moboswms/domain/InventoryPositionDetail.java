/*
 * Holds one detail line of an inventory position: the product, counted and expected quantities,
 * serial data, source and target stock locations and worker, and it can be passed between Android
 * components as a Parcelable. getExpectedAmount works out the quantity still expected from either
 * the detail's own expectation or the position totals. writeToParcel and the Parcel constructor
 * must handle fields in exactly the same order, and CREATOR rebuilds instances through that
 * constructor. serialLot and selected are not written to the parcel, so a copy read back from a
 * parcel has them as null and false.
 */
package si.garleno.moboswms.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

public class InventoryPositionDetail implements Parcelable {

    /**
     * Nullable ids are parcelled with writeValue and readValue, so a null here comes back as null
     * rather than 0.
     */
    private Integer id;
    private Integer idInventoryPosition;

    private int idProduct;
    private String productCode;
    /**
     * Can hold null, but getDetailAmount reports null as BigDecimal.ZERO.
     */
    private BigDecimal detailAmount;
    /**
     * When set, this takes precedence over the position amounts in getExpectedAmount.
     */
    private BigDecimal detailExpectedAmount;
    private BigDecimal positionSumAmount;
    private BigDecimal positionExpectedAmount;
    private String serial;
    private String serialLot;
    /**
     * Crosses a parcel as epoch milliseconds, with -1 standing for null.
     */
    private Date serialDueDate;
    private Integer idStockFrom;
    private String locationFromBarcode;
    private Integer idStockTo;
    private String locationToBarcode;
    private Integer idWorker;

    /**
     * Not parcelled, so it resets to false on any instance created from a Parcel.
     */
    private boolean selected;

    /**
     * Returns the detail's own expected amount if set. Otherwise it returns the position expected
     * amount minus the position sum: for example, expected 10 and summed 4 give 6. If the sum is
     * null, the position expected amount is returned as it is, which may itself be null.
     */
    public BigDecimal getExpectedAmount() {
        if (getDetailExpectedAmount() != null) {
            return getDetailExpectedAmount();
        }

        if (getPositionExpectedAmount() != null && getPositionSumAmount() != null) {
            return getPositionExpectedAmount().subtract(getPositionSumAmount());
        }

        return getPositionExpectedAmount();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdInventoryPosition() {
        return idInventoryPosition;
    }

    public void setIdInventoryPosition(Integer idInventoryPosition) {
        this.idInventoryPosition = idInventoryPosition;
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
     * Never returns null; an unset amount reads as BigDecimal.ZERO, so callers can do arithmetic
     * without a null check.
     */
    public BigDecimal getDetailAmount() {
        return detailAmount == null ? BigDecimal.ZERO : detailAmount;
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
     * Leaves every field unset (null, 0 or false) and is used alongside the setters.
     */
    public InventoryPositionDetail() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.idInventoryPosition);
        dest.writeInt(this.idProduct);
        dest.writeString(this.productCode);
        // BigDecimals go through writeSerializable, which also writes null, and readSerializable
        // brings null back.
        dest.writeSerializable(this.detailAmount);
        dest.writeSerializable(this.detailExpectedAmount);
        dest.writeSerializable(this.positionSumAmount);
        dest.writeSerializable(this.positionExpectedAmount);
        dest.writeString(this.serial);
        // Null is stored as -1, so a Date whose time is exactly -1 ms would also be read back as
        // null.
        dest.writeLong(this.serialDueDate != null ? this.serialDueDate.getTime() : -1);
        dest.writeValue(this.idStockFrom);
        dest.writeString(this.locationFromBarcode);
        dest.writeValue(this.idStockTo);
        dest.writeString(this.locationToBarcode);
        dest.writeValue(this.idWorker);
    }

    /**
     * Reads the fields in the same sequence writeToParcel wrote them.
     */
    protected InventoryPositionDetail(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.idInventoryPosition = (Integer) in.readValue(Integer.class.getClassLoader());
        this.idProduct = in.readInt();
        this.productCode = in.readString();
        this.detailAmount = (BigDecimal) in.readSerializable();
        this.detailExpectedAmount = (BigDecimal) in.readSerializable();
        this.positionSumAmount = (BigDecimal) in.readSerializable();
        this.positionExpectedAmount = (BigDecimal) in.readSerializable();
        this.serial = in.readString();
        long tmpSerialDueDate = in.readLong();
        this.serialDueDate = tmpSerialDueDate == -1 ? null : new Date(tmpSerialDueDate);
        this.idStockFrom = (Integer) in.readValue(Integer.class.getClassLoader());
        this.locationFromBarcode = in.readString();
        this.idStockTo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.locationToBarcode = in.readString();
        this.idWorker = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel and to allocate
     * typed arrays of them.
     */
    public static final Parcelable.Creator<InventoryPositionDetail> CREATOR = new Parcelable.Creator<InventoryPositionDetail>() {
        @Override
        public InventoryPositionDetail createFromParcel(Parcel source) {
            return new InventoryPositionDetail(source);
        }

        @Override
        public InventoryPositionDetail[] newArray(int size) {
            return new InventoryPositionDetail[size];
        }
    };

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
}
