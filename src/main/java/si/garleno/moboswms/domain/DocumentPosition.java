/*
 * Holds one document position on the device: header values copied from a server response, an
 * observable list of its details, and amounts derived from those details. fillData copies the
 * header, and fillDetails replaces the detail list from one of two response shapes.
 * updateOrInsertDetail merges a single server detail, moves it to the front and reports whether it
 * was inserted or updated and at which index, so a list adapter can react. amountOnLocation is the
 * sum of the details' amounts, set by the list form of fillDetails, by updateOrInsertDetail and by
 * updateAmountOnLocation. The object, details included, travels between Android components as a
 * Parcelable.
 */
package si.garleno.moboswms.domain;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import java.math.BigDecimal;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseNavigationPositionDetail;
import si.garleno.moboswms.domain.response.ResponseNavigationPositionDetailList;
import si.garleno.moboswms.domain.response.ResponsePositionDetailScan;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.SupportClasses.IFC;

public class DocumentPosition implements Parcelable {
    private Integer id;
    private Integer productId;
    private String productCode;
    /**
     * Read through getExpectedAmount, which turns null into zero and strips trailing zeros. The
     * parcel keeps the raw value, null included.
     */
    private BigDecimal expectedAmount;
    private Integer pickingPositionId;
    private String pickingHead;
    /**
     * Position total from the server's position_sum_amount. updateOrInsertDetail overwrites it on
     * every merged detail and copies it into every detail.
     */
    private BigDecimal sumAmount;
    private BigDecimal unbindedSumAmount;
    /**
     * Sum of the details' amounts. It is null until a fill, an update or the setter gives it a
     * value, which is why getAmountOnLocation(BigDecimal) offers a fallback.
     */
    private BigDecimal amountOnLocation;
    /**
     * Null until fillDetails, updateOrInsertDetail, the setter or the parcel supplies a list. The
     * fill methods clear and reuse an existing instance rather than replace it, so observers of
     * the list keep receiving changes.
     */
    private ObservableList<DocumentPositionDetail> documentPositionDetailsList;
    private int idProductType;
    private int productIdStatus;
    private Integer idLocationNavigated;
    private Integer idLocationNavigatedTo;
    private String note;
    private boolean virtualPickingPosition;
    private int idBookkeepingType;
    private String internalNote;
    private BigDecimal ordersProductSumExpectedAmount;
    private BigDecimal ordersProductSumRealisedAmount;
    private BigDecimal completePositionSumAmount;
    private List<ResponsePositionDetailScan> scanList;
    private List<String> alternateBarcodeList;
    private Integer idProductLotProcessStage;

    /**
     * Called by notifyPropertyChanged after the details of this position changed. It is not
     * parcelled.
     */
    public interface OnPositionDetailContentChanged {
        void onPositionDetailContentChanged();
    }

    /**
     * Public field that holds a single listener; assigning it replaces the previous one.
     */
    public OnPositionDetailContentChanged PositionDetailContentChangedListener;

    /**
     * Does nothing when no listener is set.
     */
    public void notifyPropertyChanged() {
        if (PositionDetailContentChangedListener != null)
            PositionDetailContentChangedListener.onPositionDetailContentChanged();
    }

    /**
     * True when every detail was delegated, i.e. has an unchangeable serial or lot. False when there
     * are no details.
     */
    public boolean allDetailsDelegated() {
        if (documentPositionDetailsList == null || documentPositionDetailsList.isEmpty())
            return false;
        for (DocumentPositionDetail detail : documentPositionDetailsList) {
            if (!detail.getUnchangeableSerialOrLot())
                return false;
        }
        return true;
    }

    /**
     * True as soon as any one detail has an unchangeable serial or lot; a null or empty list gives
     * false. Together with allDetailsDelegated it separates none (false/false), some (true/false)
     * and all (true/true).
     */
    public boolean isContainsDelegatedDetails() {
        if (documentPositionDetailsList != null) {
            for (DocumentPositionDetail detail : documentPositionDetailsList) {
                if (detail.getUnchangeableSerialOrLot())
                    return true;
            }
        }
        return false;
    }

    /**
     * True when a detail holds this serial or lot, ignoring case. A null value never matches.
     */
    public boolean serialOrLOTExists(String serialOrLot) {
        if (serialOrLot != null && documentPositionDetailsList != null) {
            for (DocumentPositionDetail detail : documentPositionDetailsList) {
                if (serialOrLot.equalsIgnoreCase(detail.getSerial()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Copies the header fields from the response; a null response leaves the object unchanged. The
     * details list, amountOnLocation, completePositionSumAmount and alternateBarcodeList are not
     * touched and keep their previous values.
     */
    public void fillData(ResponseDocumentPosition responseDocumentPosition) {
        if (responseDocumentPosition != null) {
            this.setId(responseDocumentPosition.id);
            this.setPickingPositionId(responseDocumentPosition.id_picking_position);
            this.setPickingHead(responseDocumentPosition.picking_head);
            this.setExpectedAmount(responseDocumentPosition.expected_amount);
            this.setSumAmount(responseDocumentPosition.sum_amount);
            this.setUnbindedSumAmount(responseDocumentPosition.unbinded_sum_amount);
            this.setProductId(responseDocumentPosition.product_id);
            this.setProductCode(responseDocumentPosition.product_code);
            this.setIdProductType(responseDocumentPosition.product_type_id);
            this.setProductIdStatus(responseDocumentPosition.product_id_status);
            this.setIdLocationNavigated(responseDocumentPosition.id_location_navigated);
            this.setIdLocationNavigatedTo(responseDocumentPosition.id_location_navigated_to);
            this.setNote(responseDocumentPosition.note);
            this.setVirtualPickingPosition(responseDocumentPosition.virtual_picking_position);
            this.idBookkeepingType = responseDocumentPosition.product_bookkeeping_type_id;
            this.internalNote = responseDocumentPosition.internal_note;
            this.ordersProductSumExpectedAmount = responseDocumentPosition.orders_product_sum_expected_amount;
            this.ordersProductSumRealisedAmount = responseDocumentPosition.orders_product_sum_realised_amount;
            this.scanList = responseDocumentPosition.scanList;
            this.idProductLotProcessStage = responseDocumentPosition.id_product_lot_process_stage;
        }
    }

    /**
     * Empties the header so updateOrInsertDetail, which tests id == null, treats the next detail
     * as the first. The details list is emptied rather than dropped, so observers stay attached.
     * idProductType and productIdStatus take the fixed values -1 and 701, and note becomes ""
     * rather than null. Fields such as the order sums, scan list, internal note and
     * virtual-picking flag keep their values.
     */
    public void clear() {
        this.id = null;
        this.productId = null;
        this.productCode = null;
        this.expectedAmount = null;
        this.pickingPositionId = null;
        this.pickingHead = null;
        this.sumAmount = null;
        this.unbindedSumAmount = null;
        this.amountOnLocation = null;
        if (this.documentPositionDetailsList != null)
            this.documentPositionDetailsList.clear();
        this.idProductType = -1;
        this.productIdStatus = 701;
        this.note = "";
        this.setIdLocationNavigated(null);
        this.setIdLocationNavigatedTo(null);
    }

    /**
     * Replaces the details with the mapped responses in response order and recomputes
     * amountOnLocation from their detail_amount. The position id comes from the first element's
     * id_document_position. A null or empty list changes nothing, so old details remain. Each
     * detail_amount must be non-null, because BigDecimal.add throws on null. Example: amounts 2
     * and 3.5 give amountOnLocation 5.5.
     */
    public void fillDetails(List<ResponseDocumentPositionDetail> responseDocumentPositionDetailsList) {
        if (responseDocumentPositionDetailsList != null && responseDocumentPositionDetailsList.size() > 0) {
            ResponseDocumentPositionDetail responseDpd = responseDocumentPositionDetailsList.get(0);
            this.setId(responseDpd.id_document_position);

            // Reset detajlov
            if (this.documentPositionDetailsList != null)
                this.documentPositionDetailsList.clear();
            else
                this.documentPositionDetailsList = new ObservableArrayList<>();

            this.amountOnLocation = BigDecimal.ZERO;
            // Update detajlov
            for (ResponseDocumentPositionDetail responseDocumentPositionDetail : responseDocumentPositionDetailsList) {
                this.documentPositionDetailsList.add(mapResponseDocumentPositionDetail(responseDocumentPositionDetail));
                this.amountOnLocation = this.amountOnLocation.add(responseDocumentPositionDetail.detail_amount);
            }
        }
    }

    /**
     * Same replacement for the navigation response shape. The id comes from the wrapper's
     * id_document_position and is passed to every mapped detail as its parent id. amountOnLocation
     * is not changed here; updateAmountOnLocation can recompute it. A null wrapper or an empty
     * inner list changes nothing, but the inner list itself must be non-null.
     */
    public void fillDetails(ResponseNavigationPositionDetailList responseNavigationPositionDetailList) {
        if (responseNavigationPositionDetailList != null && responseNavigationPositionDetailList.responseNavigationPositionDetailList.size() > 0) {
            ResponseNavigationPositionDetail responseDpd = responseNavigationPositionDetailList.responseNavigationPositionDetailList.get(0);
            this.setId(responseNavigationPositionDetailList.id_document_position);

            // Reset detajlov
            if (this.documentPositionDetailsList != null)
                this.documentPositionDetailsList.clear();
            else
                this.documentPositionDetailsList = new ObservableArrayList<>();

            // Update detajlov
            for (ResponseNavigationPositionDetail navigationDetail : responseNavigationPositionDetailList.responseNavigationPositionDetailList) {
                this.documentPositionDetailsList.add(mapResponseNavigatePositionDetail(navigationDetail, responseNavigationPositionDetailList.id_document_position));
            }
        }
    }

    /**
     * Adds up getDetailAmount over the given list, starting from zero. A null list gives zero, and
     * a null amount in any detail throws.
     */
    private BigDecimal getSumOnLocation(List<DocumentPositionDetail> documentPositionDetailsList) {
        BigDecimal sum = BigDecimal.ZERO;
        if (documentPositionDetailsList != null) {
            for (DocumentPositionDetail detail : documentPositionDetailsList) {
                sum = sum.add(detail.getDetailAmount());
            }
        }
        return sum;
    }

    /**
     * Takes the list as a parameter, so it can total a list other than this position's own.
     * Passing getDocumentPositionDetailsList() brings the field in line with the current details.
     */
    public void updateAmountOnLocation(List<DocumentPositionDetail> documentPositionDetailsList) {
        amountOnLocation = getSumOnLocation(documentPositionDetailsList);
    }

    /**
     * Merges one server detail into this position and returns what happened. A new detail gives
     * INSERTED at 0. A matched detail gives UPDATED with the index it had before being moved to
     * the front. A null responseDpd gives UNDEFINED with -1. In every non-null case the matched or
     * new detail ends up at index 0 and amountOnLocation is recomputed over the whole list.
     */
    public IFC.DetailAction updateOrInsertDetail(ResponseDocumentPositionDetail responseDpd, ResponseProduct positionProduct) {
        // A null id marks an empty position (new or cleared), so the header is taken from this
        // first detail. positionProduct is read only on that branch and must then be non-null;
        // otherwise only sumAmount is refreshed.
        if (responseDpd != null) {
            // Nastavljanje header id in amounte
            if (this.id == null) {
                // ce je id resetan je to prvi detajl, nastavimo header
                this.id = responseDpd.id_document_position;
                this.sumAmount = responseDpd.position_sum_amount;
                this.productId = positionProduct.id;
                this.productCode = positionProduct.code;
                this.idProductType = positionProduct.id_product_type;
                this.productIdStatus = positionProduct.id_status;
            } else {
                // Update obj skupne količine.
                this.sumAmount = responseDpd.position_sum_amount;
            }

            // Propagacija te iste local sum vrednosti v vse detajle
            if (this.documentPositionDetailsList != null) {
                for (DocumentPositionDetail dpd : this.documentPositionDetailsList) {
                    dpd.setPositionSumAmount(responseDpd.position_sum_amount);
                }
            }

            BigDecimal sumAmountOnLocation = BigDecimal.ZERO;
            // Iskanje detajla z istim id in update, če ne obstaja dodamo na začetek v listu detajlov.

            DocumentPositionDetail tmpDetail = null;
            // find by id
            int foundIdx = 0;
            // Matching is by id. Before the id test, a detail without an id can be adopted. If its
            // serial equals the response serial, it just gets the response id. If it has neither
            // id nor serial and the response has a serial, it takes the id, serial, due date and
            // lot. An adopted detail then matches on the id test below, and the loop stops at the
            // first match.
            if (getDocumentPositionDetailsList() != null) {
                for (int x = 0; x < getDocumentPositionDetailsList().size(); x++) {
                    DocumentPositionDetail documentPositionDetail = getDocumentPositionDetailsList().get(x);
                    if (documentPositionDetail.getId() == null && responseDpd.serial != null && documentPositionDetail.getSerial() != null && documentPositionDetail.getSerial().equals(responseDpd.serial)) {
                        // id detajla je bil null, pofilamo id
                        documentPositionDetail.setId(responseDpd.id);
                    } else if (documentPositionDetail.getId() == null && documentPositionDetail.getSerial() == null && responseDpd.serial != null) {
                        documentPositionDetail.setId(responseDpd.id);
                        documentPositionDetail.setSerial(responseDpd.serial);
                        documentPositionDetail.setSerialDueDate(responseDpd.getSerialDueDate());
                        documentPositionDetail.setSerialLot(responseDpd.serial_lot);
                    }
                    // On a match only the amount, due date and lot are refreshed from a mapped
                    // copy. The existing object is kept, so its other fields and any bindings to
                    // it survive.
                    if (documentPositionDetail.getId() != null && documentPositionDetail.getId().equals(responseDpd.id)) {
                        foundIdx = x;
                        tmpDetail = mapResponseDocumentPositionDetail(responseDpd);

                        getDocumentPositionDetailsList().get(foundIdx).setDetailAmount(tmpDetail.getDetailAmount());
                        getDocumentPositionDetailsList().get(foundIdx).setSerialDueDate(tmpDetail.getSerialDueDate());
                        getDocumentPositionDetailsList().get(foundIdx).setSerialLot(tmpDetail.getSerialLot());
                        tmpDetail = getDocumentPositionDetailsList().get(foundIdx);
                        break;
                    }
                }
            }
            else {
                // With no list yet, an empty one is created and the new detail is inserted below.
                setDocumentPositionDetailsList(new ObservableArrayList<>());
            }

            if (tmpDetail == null) {
                getDocumentPositionDetailsList().add(0, mapResponseDocumentPositionDetail(responseDpd));
                // Detail ne obstaja, dodamo zraven
                sumAmountOnLocation = getSumOnLocation(documentPositionDetailsList);
                amountOnLocation = sumAmountOnLocation;

                return new IFC.DetailAction(IFC.RowAction.INSERTED, 0);
            }
            else {
                // Removing at the old index and reinserting at 0 moves the detail to the top,
                // while the returned index is the old position. Example: ids [5, 7] with response
                // id 7 give [7, 5] and UPDATED at 1. Response id 9 instead gives [9, 5, 7] and
                // INSERTED at 0.
                getDocumentPositionDetailsList().remove(foundIdx);
                getDocumentPositionDetailsList().add(0, tmpDetail);
                sumAmountOnLocation = getSumOnLocation(documentPositionDetailsList);
                amountOnLocation = sumAmountOnLocation;

                IFC.DetailAction detailAction = new IFC.DetailAction(IFC.RowAction.UPDATED, foundIdx);
                return detailAction;
            }
        }
        return new IFC.DetailAction(IFC.RowAction.UNDEFINED, -1);
    }

    // Mapper response obj -> domain detajl
    public DocumentPositionDetail mapResponseDocumentPositionDetail(ResponseDocumentPositionDetail responseDpd) {
        // Builds a new detail from a position-detail response, copying amounts, serial data, stock
        // and location data, worker, SSCC and the unchangeable flag. responseDpd must be non-null,
        // and this position is left unchanged.
        DocumentPositionDetail documentPositionDetail = new DocumentPositionDetail();
        documentPositionDetail.setId(responseDpd.id);
        documentPositionDetail.setIdDocumentPosition(responseDpd.id_document_position);
        documentPositionDetail.setIdProduct(responseDpd.id_product);
        documentPositionDetail.setProductCode(responseDpd.product_code);
        documentPositionDetail.setDetailAmount(responseDpd.detail_amount);
        documentPositionDetail.setDetailExpectedAmount(responseDpd.detail_expected_amount);
        documentPositionDetail.setPositionSumAmount(responseDpd.position_sum_amount);
        documentPositionDetail.setPositionExpectedAmount(responseDpd.position_expected_amount);

        documentPositionDetail.setSerial(responseDpd.serial);
        documentPositionDetail.setSerialDueDate(responseDpd.getSerialDueDate());
        documentPositionDetail.setDueDateAcceptable(responseDpd.dueDateAcceptable);
        documentPositionDetail.setSerialLot(responseDpd.serial_lot);

        documentPositionDetail.setIdStockFrom(responseDpd.id_stock_from);
        documentPositionDetail.setLocationFromBarcode(responseDpd.location_from_barcode);

        documentPositionDetail.setIdStockTo(responseDpd.id_stock_to);
        documentPositionDetail.setLocationToBarcode(responseDpd.location_to_barcode);

        documentPositionDetail.setIdWorker(responseDpd.id_worker);
        documentPositionDetail.setSSCCCode(responseDpd.sscc);
        documentPositionDetail.setUnchangeableSerialOrLot(responseDpd.unchangeable_serial_or_lot);


        return documentPositionDetail;
    }

    /**
     * Navigation counterpart: the parent id comes from idHeader instead of the response. Stock,
     * location, SSCC, due-date-acceptable and unchangeable values are not set, so they keep the
     * new detail's defaults.
     */
    public DocumentPositionDetail mapResponseNavigatePositionDetail(ResponseNavigationPositionDetail responseDpd, Integer idHeader) {
        DocumentPositionDetail documentPositionDetail = new DocumentPositionDetail();
        documentPositionDetail.setId(responseDpd.id);
        documentPositionDetail.setIdDocumentPosition(idHeader);
        documentPositionDetail.setIdProduct(responseDpd.id_product);
        documentPositionDetail.setProductCode(responseDpd.product_code);
        documentPositionDetail.setDetailAmount(responseDpd.detail_amount);
        documentPositionDetail.setDetailExpectedAmount(responseDpd.detail_expected_amount);
        documentPositionDetail.setPositionSumAmount(responseDpd.position_sum_amount);
        documentPositionDetail.setPositionExpectedAmount(responseDpd.detail_expected_amount);

        documentPositionDetail.setSerial(responseDpd.serial);
        documentPositionDetail.setSerialDueDate(responseDpd.getSerialDueDate());
        documentPositionDetail.setSerialLot(responseDpd.serial_lot);
        documentPositionDetail.setIdWorker(responseDpd.id_worker);


        return documentPositionDetail;
    }

    /**
     * Returns the first detail whose serial equals the given one, ignoring case. serial must be
     * non-null, because it is the receiver of equalsIgnoreCase. Without a match the result is a
     * new detail that is not added to the list.
     */
    public DocumentPositionDetail getDocumentPositionDetailForSerial(String serial) {
        if (getDocumentPositionDetailsList() != null) {
            for (DocumentPositionDetail detailEntry : getDocumentPositionDetailsList()) {
                if (serial.equalsIgnoreCase(detailEntry.getSerial()))
                    return detailEntry;
            }
        }
        // če ni detajla za serijo, kloniramo sum in expected document positiona
        if (getExpectedAmount() != null && getSumAmount() != null) {
            DocumentPositionDetail documentPositionDetail = new DocumentPositionDetail();
            documentPositionDetail.setPositionSumAmount(getSumAmount());
            documentPositionDetail.setPositionExpectedAmount(getExpectedAmount());
            return documentPositionDetail;
        }

        return new DocumentPositionDetail();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Null reads as zero; otherwise trailing zeros are stripped. For example, 5.000 becomes 5, and
     * 10.00 becomes 1E+1 with scale -1, which shows if the value is printed with toString.
     */
    public BigDecimal getExpectedAmount() {
        if (expectedAmount == null)
            return BigDecimal.ZERO;
        return expectedAmount.stripTrailingZeros();
    }

    public void setExpectedAmount(BigDecimal expectedAmount) {
        this.expectedAmount = expectedAmount;
    }

    public Integer getPickingPositionId() {
        return pickingPositionId;
    }

    public void setPickingPositionId(Integer pickingPositionId) {
        this.pickingPositionId = pickingPositionId;
    }

    /**
     * Same null and trailing-zero handling as getExpectedAmount.
     */
    public BigDecimal getSumAmount() {
        if (sumAmount == null)
            return BigDecimal.ZERO;
        return sumAmount.stripTrailingZeros();
    }

    public void setSumAmount(BigDecimal sumAmount) {
        this.sumAmount = sumAmount;
    }

    /**
     * Can return null before any fill or update; the overload below lets a caller choose the
     * fallback.
     */
    public BigDecimal getAmountOnLocation() {
        return amountOnLocation;
    }

    public BigDecimal getAmountOnLocation(BigDecimal defaultAmount) {
        if (amountOnLocation == null)
            return defaultAmount;
        return amountOnLocation;
    }

    public void setAmountOnLocation(BigDecimal amountOnLocation) {
        this.amountOnLocation = amountOnLocation;
    }

    public ObservableList<DocumentPositionDetail> getDocumentPositionDetailsList() {
        return documentPositionDetailsList;
    }

    public void setDocumentPositionDetailsList(ObservableList<DocumentPositionDetail> documentPositionDetailsList) {
        this.documentPositionDetailsList = documentPositionDetailsList;
    }

    public DocumentPosition() {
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

    public Integer getIdLocationNavigated() {
        return idLocationNavigated;
    }

    public void setIdLocationNavigated(Integer idLocationNavigated) {
        this.idLocationNavigated = idLocationNavigated;
    }

    public Integer getIdLocationNavigatedTo() {
        return idLocationNavigatedTo;
    }

    public void setIdLocationNavigatedTo(Integer idLocationNavigatedTo) {
        this.idLocationNavigatedTo = idLocationNavigatedTo;
    }

    public String getNote() { return note; }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean getVirtualPickingPosition() {
        return virtualPickingPosition;
    }

    public void setVirtualPickingPosition(boolean virtualPickingPosition) {
        this.virtualPickingPosition = virtualPickingPosition;
    }

    public String getPickingHead() {
        return pickingHead;
    }

    public void setPickingHead(String pickingHead) {
        this.pickingHead = pickingHead;
    }

    /**
     * Null reads as zero, but unlike the two getters above, trailing zeros are kept.
     */
    public BigDecimal getUnbindedSumAmount() {
        return unbindedSumAmount == null ? BigDecimal.ZERO : unbindedSumAmount;
    }

    public void setUnbindedSumAmount(BigDecimal unbindedSumAmount) {
        this.unbindedSumAmount = unbindedSumAmount;
    }

    public int getIdBookkeepingType() {
        return idBookkeepingType;
    }

    public String getInternalNote() {
        return internalNote;
    }

    /**
     * Expected amount of the product over all orders; null reads as zero.
     */
    public BigDecimal getOrdersProductSumExpectedAmount() {
        return ordersProductSumExpectedAmount == null ? BigDecimal.ZERO : ordersProductSumExpectedAmount;
    }

    /**
     * Realised amount of the product over all orders; null reads as zero.
     */
    public BigDecimal getOrdersProductSumRealisedAmount() {
        return ordersProductSumRealisedAmount == null ? BigDecimal.ZERO : ordersProductSumRealisedAmount;
    }

    public void setOrdersProductSumRealisedAmount(BigDecimal ordersProductSumRealisedAmount) {
        this.ordersProductSumRealisedAmount = ordersProductSumRealisedAmount;
    }

    public BigDecimal getCompletePositionSumAmount() {
        return completePositionSumAmount;
    }

    public void setCompletePositionSumAmount(BigDecimal completePositionSumAmount) {
        this.completePositionSumAmount = completePositionSumAmount;
    }

    public List<ResponsePositionDetailScan> getScanList() {
        return scanList;
    }

    public void setScanList(List<ResponsePositionDetailScan> scanList) {
        this.scanList = scanList;
    }

    public List<String> getAlternateBarcodeList() {
        return alternateBarcodeList;
    }

    public void setAlternateBarcodeList(List<String> alternateBarcodeList) {
        this.alternateBarcodeList = alternateBarcodeList;
    }

    public Integer getId_product_lot_process_stage() {
        return idProductLotProcessStage;
    }

    /**
     * Parc obj maping
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one to one. Adding,
     * removing or reordering a field here must be mirrored there, or every later field is misread.
     * writeValue keeps null Integers, writeSerializable keeps null BigDecimals, and writeTypedList
     * records a null list so that it reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.productId);
        dest.writeString(this.productCode);
        dest.writeSerializable(this.expectedAmount);
        dest.writeValue(this.pickingPositionId);
        dest.writeString(this.pickingHead);
        dest.writeSerializable(this.sumAmount);
        dest.writeSerializable(this.unbindedSumAmount);
        dest.writeSerializable(this.amountOnLocation);
        // Each detail is written by its own writeToParcel, so DocumentPositionDetail's parcel
        // layout becomes part of this one.
        dest.writeTypedList(this.documentPositionDetailsList);
        dest.writeInt(this.idProductType);
        dest.writeInt(this.productIdStatus);
        dest.writeValue(this.idLocationNavigated);
        dest.writeValue(this.idLocationNavigatedTo);
        dest.writeString(this.note);
        dest.writeByte(this.virtualPickingPosition ? (byte) 1 : (byte) 0);
        dest.writeInt(this.idBookkeepingType);
        dest.writeString(this.internalNote);
        dest.writeSerializable(this.ordersProductSumExpectedAmount);
        dest.writeSerializable(this.ordersProductSumRealisedAmount);
        dest.writeSerializable(this.completePositionSumAmount);
        dest.writeTypedList(this.scanList);
        dest.writeStringList(this.alternateBarcodeList);
        dest.writeValue(this.idProductLotProcessStage);
    }

    /**
     * Reads in exactly the order of writeToParcel; the listener field stays null after
     * unparcelling.
     */
    protected DocumentPosition(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.productId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.productCode = in.readString();
        this.expectedAmount = (BigDecimal) in.readSerializable();
        this.pickingPositionId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pickingHead = in.readString();
        this.sumAmount = (BigDecimal) in.readSerializable();
        this.unbindedSumAmount = (BigDecimal) in.readSerializable();
        this.amountOnLocation = (BigDecimal) in.readSerializable();
        // createTypedArrayList yields a plain list, so it is copied into a new ObservableArrayList
        // to restore the observable type. A list written as null stays null.
        List<DocumentPositionDetail> details = in.createTypedArrayList(DocumentPositionDetail.CREATOR);
        if (details != null) {
            this.documentPositionDetailsList = new ObservableArrayList<>();
            this.documentPositionDetailsList.addAll(details);
        }
        this.idProductType = in.readInt();
        this.productIdStatus = in.readInt();
        this.idLocationNavigated = (Integer) in.readValue(Integer.class.getClassLoader());
        this.idLocationNavigatedTo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.note = in.readString();
        this.virtualPickingPosition = in.readByte() != 0;
        this.idBookkeepingType = in.readInt();
        this.internalNote = in.readString();
        this.ordersProductSumExpectedAmount = (BigDecimal) in.readSerializable();
        this.ordersProductSumRealisedAmount = (BigDecimal) in.readSerializable();
        this.completePositionSumAmount = (BigDecimal) in.readSerializable();
        this.scanList = in.createTypedArrayList(ResponsePositionDetailScan.CREATOR);
        this.alternateBarcodeList = in.createStringArrayList();
        this.idProductLotProcessStage = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild single positions and arrays of positions from a parcel.
     */
    public static final Creator<DocumentPosition> CREATOR = new Creator<DocumentPosition>() {
        @Override
        public DocumentPosition createFromParcel(Parcel source) {
            return new DocumentPosition(source);
        }

        @Override
        public DocumentPosition[] newArray(int size) {
            return new DocumentPosition[size];
        }
    };
}
