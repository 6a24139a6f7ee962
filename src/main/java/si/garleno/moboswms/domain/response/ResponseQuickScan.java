/*
 * Holds the outcome of a quick scan in private fields that can be reached only through getters and
 * setters. The class has no logic, so each value is whatever the code filling it stored. The
 * Require flags and other primitive booleans read as false until they are set, while BigDecimal,
 * Integer, list and object fields read as null. Several stock and amount fields have a getter but
 * no setter, so other code can read them but cannot change them through this class. One object can
 * carry a RequestQuickScan, a single ResponseProduct, a list of ResponseProduct and a
 * ResponseLocation together.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;
import java.util.List;

import si.garleno.moboswms.domain.request.RequestQuickScan;
import si.garleno.moboswms.domain.request.RequestSsccData;

public class ResponseQuickScan {

    /**
     * Because this flag is a primitive, an unset flag cannot be told apart from one set to false.
     */
    private boolean RequireAmount;
    /**
     * The fields from StockWarehouse through StockSerialLocationFree have only getters, so this
     * class's own methods cannot assign them, and each reads as null until it is filled some other
     * way.
     */
    private BigDecimal StockWarehouse;
    private BigDecimal StockLocation;
    private String StockLocationCode;
    private BigDecimal StockSerialLocation;
    private BigDecimal StockSerialWarehouse;
    private BigDecimal StockLocationFree;
    private BigDecimal StockSerialLocationFree;
    /**
     * CurrentAmount is also getter-only, while SuggestedAmount, AvailableAmount and IssuedAmount
     * have both a getter and a setter.
     */
    private BigDecimal CurrentAmount;
    private BigDecimal SuggestedAmount;
    private boolean RequireInsufficientStockConfirmation;
    private BigDecimal AvailableAmount;
    private String IssuedSerial;
    private BigDecimal IssuedAmount;
    private boolean RequireProductSelection;
    /**
     * This list is null until it is set, and nothing in this class checks it against
     * RequireProductSelection.
     */
    private List<ResponseProduct> ProductList;
    /**
     * A boxed Integer, so an absent head id is null and stays distinct from zero.
     */
    private Integer DocumentHeadId;
    private boolean RequestAdditionalData;
    /**
     * The getter returns the same RequestQuickScan reference that was stored, with no copy made.
     */
    private RequestQuickScan QuickScanRequest;
    private ResponseProduct Product;
    private boolean RequireSerial;
    private boolean RequireSerialDueDate;
    private boolean RequireSerialDueDateExpiredConfirmation;
    private boolean RequireSerialLot;
    private boolean RequireCountryOfOriginOrVariety;
    private boolean QuickModeLocationIsNotSet;
    /**
     * Null unless setLocation has been called.
     */
    private ResponseLocation Location;
    private String PickingPositionNote;
    private String PickingPositionInternalNote;
    private List<RequestSsccData> SsccList;

    public boolean isRequireAmount() {
        return RequireAmount;
    }

    public void setRequireAmount(boolean requireAmount) {
        RequireAmount = requireAmount;
    }

    public BigDecimal getStockWarehouse() {
        return StockWarehouse;
    }

    public BigDecimal getStockLocation() {
        return StockLocation;
    }

    public String getStockLocationCode() {
        return StockLocationCode;
    }

    public BigDecimal getStockSerialLocation() {
        return StockSerialLocation;
    }

    public BigDecimal getStockSerialWarehouse() {
        return StockSerialWarehouse;
    }

    public BigDecimal getStockLocationFree() {
        return StockLocationFree;
    }

    public BigDecimal getStockSerialLocationFree() {
        return StockSerialLocationFree;
    }

    public BigDecimal getCurrentAmount() {
        return CurrentAmount;
    }

    public BigDecimal getSuggestedAmount() {
        return SuggestedAmount;
    }

    public void setSuggestedAmount(BigDecimal suggestedAmount) {
        SuggestedAmount = suggestedAmount;
    }

    public boolean isRequireInsufficientStockConfirmation() {
        return RequireInsufficientStockConfirmation;
    }

    public void setRequireInsufficientStockConfirmation(boolean requireInsufficientStockConfirmation) {
        RequireInsufficientStockConfirmation = requireInsufficientStockConfirmation;
    }

    public BigDecimal getAvailableAmount() {
        return AvailableAmount;
    }

    public void setAvailableAmount(BigDecimal availableAmount) {
        AvailableAmount = availableAmount;
    }

    public String getIssuedSerial() {
        return IssuedSerial;
    }

    public void setIssuedSerial(String issuedSerial) {
        IssuedSerial = issuedSerial;
    }

    public BigDecimal getIssuedAmount() {
        return IssuedAmount;
    }

    public void setIssuedAmount(BigDecimal issuedAmount) {
        IssuedAmount = issuedAmount;
    }

    public boolean isRequireProductSelection() {
        return RequireProductSelection;
    }

    public void setRequireProductSelection(boolean requireProductSelection) {
        RequireProductSelection = requireProductSelection;
    }

    /**
     * Returns the stored list reference itself, so any change made through it is seen by every
     * holder of this object.
     */
    public List<ResponseProduct> getProductList() {
        return ProductList;
    }

    public void setProductList(List<ResponseProduct> productList) {
        ProductList = productList;
    }

    public Integer getDocumentHeadId() {
        return DocumentHeadId;
    }

    public void setDocumentHeadId(Integer documentHeadId) {
        DocumentHeadId = documentHeadId;
    }

    public boolean isRequestAdditionalData() {
        return RequestAdditionalData;
    }

    public void setRequestAdditionalData(boolean requestAdditionalData) {
        RequestAdditionalData = requestAdditionalData;
    }

    public RequestQuickScan getQuickScanRequest() {
        return QuickScanRequest;
    }

    public void setQuickScanRequest(RequestQuickScan quickScanRequest) {
        QuickScanRequest = quickScanRequest;
    }

    public ResponseProduct getProduct() {
        return Product;
    }

    public void setProduct(ResponseProduct product) {
        Product = product;
    }

    public boolean isRequireSerial() {
        return RequireSerial;
    }

    public void setRequireSerial(boolean requireSerial) {
        RequireSerial = requireSerial;
    }

    public boolean isRequireSerialDueDate() {
        return RequireSerialDueDate;
    }

    public void setRequireSerialDueDate(boolean requireSerialDueDate) {
        RequireSerialDueDate = requireSerialDueDate;
    }

    public boolean isRequireSerialDueDateExpiredConfirmation() {
        return RequireSerialDueDateExpiredConfirmation;
    }

    public void setRequireSerialDueDateExpiredConfirmation(boolean requireSerialDueDateExpiredConfirmation) {
        RequireSerialDueDateExpiredConfirmation = requireSerialDueDateExpiredConfirmation;
    }

    public boolean isRequireSerialLot() {
        return RequireSerialLot;
    }

    public void setRequireSerialLot(boolean requireSerialLot) {
        RequireSerialLot = requireSerialLot;
    }

    public boolean isRequireCountryOfOriginOrVariety() {
        return RequireCountryOfOriginOrVariety;
    }

    public void setRequireCountryOfOriginOrVariety(boolean requireCountryOfOriginOrVariety) {
        RequireCountryOfOriginOrVariety = requireCountryOfOriginOrVariety;
    }

    /**
     * The getter leaves "Is" out of its name, unlike the field and the setter, but it reads the
     * same QuickModeLocationIsNotSet field.
     */
    public boolean isQuickModeLocationNotSet() {
        return QuickModeLocationIsNotSet;
    }

    public void setQuickModeLocationIsNotSet(boolean quickModeLocationIsNotSet) {
        QuickModeLocationIsNotSet = quickModeLocationIsNotSet;
    }

    public ResponseLocation getLocation() {
        return Location;
    }

    public void setLocation(ResponseLocation location) {
        Location = location;
    }

    public String getPickingPositionNote() {
        return PickingPositionNote;
    }

    public void setPickingPositionNote(String pickingPositionNote) {
        PickingPositionNote = pickingPositionNote;
    }

    public String getPickingPositionInternalNote() {
        return PickingPositionInternalNote;
    }

    public void setPickingPositionInternalNote(String pickingPositionInternalNote) {
        PickingPositionInternalNote = pickingPositionInternalNote;
    }

    /**
     * This is the only reader of SsccList, and its only writer is the List overload of
     * setPickingPositionInternalNote.
     */
    public List<RequestSsccData> getSsccList() {
        return SsccList;
    }

    /**
     * Overloads the String version above: a List<RequestSsccData> argument selects this method,
     * which assigns SsccList and leaves PickingPositionInternalNote unchanged. A bare null
     * argument matches both overloads equally, so the call does not compile unless the null is
     * cast.
     */
    public void setPickingPositionInternalNote(List<RequestSsccData> ssccList) {
        SsccList = ssccList;
    }
}
