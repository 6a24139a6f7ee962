/*
 * Parcelable model of one inventory count position: product, expected and summed amounts, a note
 * and the list of counted InventoryPositionDetail rows. fillData copies header fields from a
 * server position, fillDetails replaces the detail list from server details, and
 * updateOrInsertDetail merges one saved detail into the list, moves it to the front and reports
 * the row action as an IFC.DetailAction. clear resets the object for the next position. The
 * no-argument constructor leaves the detail list null; clear and fillDetails use it directly, so
 * it must be set first, while updateOrInsertDetail creates it when missing.
 */
package si.garleno.moboswms.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponseInventoryPosition;
import si.garleno.moboswms.domain.response.ResponseInventoryPositionDetail;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.SupportClasses.IFC;

public class InventoryPosition implements Parcelable {
    private Integer id;
    private Integer productId;
    private String productCode;
    private BigDecimal expectedAmount;
    private BigDecimal sumAmount;
    private ArrayList<InventoryPositionDetail> inventoryPositionDetailsList;
    private int idProductType;
    private int productIdStatus;
    private String note;

    /**
     * A null response is ignored. Only header fields are copied; the detail list and its rows stay
     * as they are.
     */
    public void fillData(ResponseInventoryPosition responseInventoryPosition) {
        if (responseInventoryPosition == null)
            return;
        this.setId(responseInventoryPosition.id);
        this.setExpectedAmount(responseInventoryPosition.expected_amount);
        this.setSumAmount(responseInventoryPosition.sum_amount);
        this.setProductId(responseInventoryPosition.product_id);
        this.setProductCode(responseInventoryPosition.product_code);
        this.setIdProductType(responseInventoryPosition.product_type_id);
        this.setProductIdStatus(responseInventoryPosition.product_id_status);
        this.setNote(responseInventoryPosition.note);
    }

    /**
     * Resets the header for reuse; the detail list is emptied in place, so any other holder of the
     * same list sees it empty, and the list must not be null. idProductType becomes -1,
     * productIdStatus 701 and note an empty string rather than null.
     */
    public void clear() {
        this.id = null;
        this.productId = null;
        this.productCode = null;
        this.expectedAmount = null;
        this.sumAmount = null;
        this.inventoryPositionDetailsList.clear();
        this.idProductType = -1;
        this.productIdStatus = 701;
        this.note = "";
    }

    /**
     * Null or empty input leaves everything unchanged. Otherwise the position id is taken from the
     * first detail, and the list is cleared and refilled in the given order with one mapped detail
     * per response row.
     */
    public void fillDetails(List<ResponseInventoryPositionDetail> responseInventoryPositionDetailList) {
        if (responseInventoryPositionDetailList == null || responseInventoryPositionDetailList.size() <= 0)
            return;
        this.setId(responseInventoryPositionDetailList.get(0).id_inventory_position);
        this.getInventoryPositionDetailsList().clear();
        for (ResponseInventoryPositionDetail detail : responseInventoryPositionDetailList) {
            this.getInventoryPositionDetailsList().add(mapResponseInventoryPositionDetail(detail));
        }
    }

    /**
     * Null input returns UNDEFINED with index -1 and changes nothing. For a position with no id
     * yet, the header comes from the detail and responseProduct, which must then be non-null;
     * otherwise only the sum amount is refreshed. The detail then either updates its matching row
     * or is inserted, and in both cases ends up at index 0.
     */
    public IFC.DetailAction updateOrInsertDetail(ResponseInventoryPositionDetail responseInventoryPositionDetail, ResponseProduct responseProduct) {
        if (responseInventoryPositionDetail == null)
            return new IFC.DetailAction(IFC.RowAction.UNDEFINED, -1);
        if (this.id == null) {
            this.id = responseInventoryPositionDetail.id_inventory_position;
            this.sumAmount = responseInventoryPositionDetail.position_sum_amount;
            this.productId = responseProduct.id;
            this.productCode = responseProduct.code;
            this.idProductType = responseProduct.id_product_type;
            this.productIdStatus = responseProduct.id_status;
        } else {
            this.sumAmount = responseInventoryPositionDetail.position_sum_amount;
        }
        // Declared outside the loop so that after the break it still holds the index of the
        // matched row.
        int updateIndex = 0;
        boolean updated = false;
        InventoryPositionDetail resultDetail = null;
        if (this.getInventoryPositionDetailsList() != null) {
            for (; updateIndex < this.getInventoryPositionDetailsList().size(); updateIndex++) {
                InventoryPositionDetail row = this.getInventoryPositionDetailsList().get(updateIndex);
                // A local row without id whose serial equals the saved detail's serial takes over
                // the saved id, so the match test below finds it in the same pass.
                if (row.getId() == null && responseInventoryPositionDetail.serial != null
                        && row.getSerial() != null && row.getSerial().equals(responseInventoryPositionDetail.serial)) {
                    row.setId(responseInventoryPositionDetail.id);
                } else if (row.getId() == null && row.getSerial() == null && responseInventoryPositionDetail.serial != null) {
                    row.setId(responseInventoryPositionDetail.id);
                    row.setSerial(responseInventoryPositionDetail.serial);
                    row.setSerialDueDate(responseInventoryPositionDetail.getSerialDueDate());
                    row.setSerialLot(responseInventoryPositionDetail.serial_lot);
                }
                // Integer.equals compares by value, so the row whose id equals the saved detail's
                // id is the one updated.
                if (row.getId() != null && row.getId().equals(responseInventoryPositionDetail.id)) {
                    // Only amount, due date and lot are copied into the existing row; its other
                    // fields, such as location and worker, keep their values.
                    InventoryPositionDetail mappedDetail = mapResponseInventoryPositionDetail(responseInventoryPositionDetail);
                    this.getInventoryPositionDetailsList().get(updateIndex).setDetailAmount(mappedDetail.getDetailAmount());
                    this.getInventoryPositionDetailsList().get(updateIndex).setSerialDueDate(mappedDetail.getSerialDueDate());
                    this.getInventoryPositionDetailsList().get(updateIndex).setSerialLot(mappedDetail.getSerialLot());
                    resultDetail = this.getInventoryPositionDetailsList().get(updateIndex);
                    updated = true;
                    break;
                }
            }
        } else {
            // A missing list is created empty, so the detail is inserted as its first row.
            this.setInventoryPositionDetailsList(new ArrayList<>());
        }
        if (!updated) {
            // Not found: the mapped detail is inserted at the top and INSERTED is reported with
            // index 0.
            this.getInventoryPositionDetailsList().add(0, mapResponseInventoryPositionDetail(responseInventoryPositionDetail));
            return new IFC.DetailAction(IFC.RowAction.INSERTED, 0);
        } else {
            // Found: the row is moved to the top. Example: rows with ids 5, 7, 9 and a saved
            // detail with id 7 give rows 7, 5, 9 and UPDATED with index 1, the position the row
            // had before the move.
            this.getInventoryPositionDetailsList().remove(updateIndex);
            this.getInventoryPositionDetailsList().add(0, resultDetail);
            return new IFC.DetailAction(IFC.RowAction.UPDATED, updateIndex);
        }
    }

    /**
     * Builds a fresh detail from a server row; location_barcode goes into locationFromBarcode,
     * while stock ids, the target location, SSCC and selection are not set here.
     */
    public InventoryPositionDetail mapResponseInventoryPositionDetail(ResponseInventoryPositionDetail responseInventoryPositionDetail) {
        InventoryPositionDetail inventoryPositionDetail = new InventoryPositionDetail();
        inventoryPositionDetail.setId(responseInventoryPositionDetail.id);
        inventoryPositionDetail.setIdInventoryPosition(responseInventoryPositionDetail.id_inventory_position);
        inventoryPositionDetail.setIdProduct(responseInventoryPositionDetail.id_product);
        inventoryPositionDetail.setProductCode(responseInventoryPositionDetail.product_code);
        inventoryPositionDetail.setDetailAmount(responseInventoryPositionDetail.detail_amount);
        inventoryPositionDetail.setDetailExpectedAmount(responseInventoryPositionDetail.detail_expected_amount);
        inventoryPositionDetail.setPositionSumAmount(responseInventoryPositionDetail.position_sum_amount);
        inventoryPositionDetail.setPositionExpectedAmount(responseInventoryPositionDetail.position_expected_amount);
        inventoryPositionDetail.setSerial(responseInventoryPositionDetail.serial);
        inventoryPositionDetail.setSerialDueDate(responseInventoryPositionDetail.getSerialDueDate());
        inventoryPositionDetail.setSerialLot(responseInventoryPositionDetail.serial_lot);
        inventoryPositionDetail.setLocationFromBarcode(responseInventoryPositionDetail.location_barcode);
        inventoryPositionDetail.setIdWorker(responseInventoryPositionDetail.id_worker);
        return inventoryPositionDetail;
    }

    /**
     * Returns the first row whose serial matches ignoring case; rows with a null serial never
     * match. With no match or no list it returns a new empty detail that is not added to the list,
     * so the result is never null. serial itself must not be null.
     */
    public InventoryPositionDetail getInventoryPositionDetailForSerial(String serial) {
        if (this.getInventoryPositionDetailsList() != null) {
            for (InventoryPositionDetail detail : this.getInventoryPositionDetailsList()) {
                if (serial.equalsIgnoreCase(detail.getSerial()))
                    return detail;
            }
        }
        return new InventoryPositionDetail();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Null reads as zero. stripTrailingZeros turns 5.000 into 5 and 10.50 into 10.5, but 100.00
     * into 1E+2, whose toString is "1E+2" while toPlainString gives "100".
     */
    public BigDecimal getExpectedAmount() {
        if (expectedAmount == null) {
            return BigDecimal.ZERO;
        }
        return expectedAmount.stripTrailingZeros();
    }

    public void setExpectedAmount(BigDecimal expectedAmount) {
        this.expectedAmount = expectedAmount;
    }

    /**
     * Same null and trailing-zero handling as getExpectedAmount.
     */
    public BigDecimal getSumAmount() {
        if (sumAmount == null) {
            return BigDecimal.ZERO;
        }
        return sumAmount.stripTrailingZeros();
    }

    public void setSumAmount(BigDecimal sumAmount) {
        this.sumAmount = sumAmount;
    }

    public ArrayList<InventoryPositionDetail> getInventoryPositionDetailsList() {
        return inventoryPositionDetailsList;
    }

    /**
     * Stores the given list itself, so later changes through either reference affect both.
     */
    public void setInventoryPositionDetailsList(ArrayList<InventoryPositionDetail> inventoryPositionDetailsList) {
        this.inventoryPositionDetailsList = inventoryPositionDetailsList;
    }

    /**
     * Leaves the detail list null, so it must be set before clear or fillDetails is called.
     */
    public InventoryPosition() {
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getIdProductType() {
        return idProductType;
    }

    public void setIdProductType(int idProductType) {
        this.idProductType = idProductType;
    }

    public int getProductIdStatus() {
        return productIdStatus;
    }

    public void setProductIdStatus(int productIdStatus) {
        this.productIdStatus = productIdStatus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.productId);
        dest.writeString(this.productCode);
        dest.writeSerializable(this.expectedAmount);
        dest.writeSerializable(this.sumAmount);
        dest.writeTypedList(this.inventoryPositionDetailsList);
        dest.writeInt(this.idProductType);
        dest.writeInt(this.productIdStatus);
        dest.writeString(this.note);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; the detail rows are rebuilt through
     * InventoryPositionDetail.CREATOR.
     */
    protected InventoryPosition(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.productId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.productCode = in.readString();
        this.expectedAmount = (BigDecimal) in.readSerializable();
        this.sumAmount = (BigDecimal) in.readSerializable();
        this.inventoryPositionDetailsList = in.createTypedArrayList(InventoryPositionDetail.CREATOR);
        this.idProductType = in.readInt();
        this.productIdStatus = in.readInt();
        this.note = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild positions from a Parcel and to allocate arrays of them.
     */
    public static final Creator<InventoryPosition> CREATOR = new Creator<InventoryPosition>() {
        @Override
        public InventoryPosition createFromParcel(Parcel source) {
            return new InventoryPosition(source);
        }

        @Override
        public InventoryPosition[] newArray(int size) {
            return new InventoryPosition[size];
        }
    };
}
