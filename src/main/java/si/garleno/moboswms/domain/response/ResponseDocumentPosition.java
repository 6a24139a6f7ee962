/*
 * One line of a warehouse document. It holds the product's identity, type and categories, expected
 * and summed amounts, the current detail and its serial, navigation locations, picking links,
 * deviation and fragility flags, SSCC codes and scan records. The class is Parcelable, and the
 * Parcel constructor reads each field in the order writeToParcel writes it. Integer fields go
 * through writeValue, and BigDecimal fields go through Java serialization, so both kinds can be
 * null after the round trip.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.List;

/**
 * Fields that may be absent use boxed types such as Integer; primitive ints default to 0 when
 * unset. writeToParcel and the Parcel constructor keep the field order.
 */
public class ResponseDocumentPosition implements Parcelable {
    public Integer id;
    public String picking_head;
    public int document_head_id;
    public int status_id;
    public String product_code;
    public BigDecimal sum_amount;
    public BigDecimal expected_amount;
    public String note;
    public int product_id;
    public int product_id_status;
    public int product_type_id;
    public String product_type_short_code;
    public String product_name;
    public int current_position_detail_id;
    public BigDecimal current_position_detail_amount;
    public String current_position_detail_serial;
    public String product_category_1_name;
    public String product_category_2_name;
    public String product_default_barcode;
    public Integer id_picking_position;
    public Integer id_location_navigated;
    public Integer id_location_navigated_to;
    public BigDecimal orders_product_sum_expected_amount;
    public BigDecimal unbinded_sum_amount;
    public Integer id_location_best_by_fefo;
    public Integer navigated_location_weight;
    public int document_position_detail_id;
    /**
     * Defaults to true when the no-arg constructor is used. The Parcel constructor overwrites it
     * with the parcelled byte.
     */
    public boolean allow_partial = true;
    public boolean agregated;
    public boolean virtual_picking_position;
    public String internal_note;
    public BigDecimal orders_product_sum_realised_amount;
    public int product_bookkeeping_type_id;
    public Integer product_allowed_quantity_deviation;
    public boolean product_is_within_allowed_quantity_deviation;
    public boolean fragile;
    public boolean is_original_product_with_components;
    public int original_product_id;
    public Integer document_position_detail_idt;
    public Integer id_product_lot_process_stage;
    public List<String> sscc;
    public List<ResponsePositionDetailScan> scanList;

    /**
     * Accessor pair for agregated, which is also public and can be read or set directly.
     */
    public boolean isAgregated() {
        return agregated;
    }

    public void setAgregated(boolean agregated) {
        this.agregated = agregated;
    }

    public ResponseDocumentPosition() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes below fix the parcel layout, so any field added here needs a read at the same
        // position in the Parcel constructor.
        dest.writeValue(this.id);
        dest.writeString(this.picking_head);
        dest.writeInt(this.document_head_id);
        dest.writeInt(this.status_id);
        dest.writeString(this.product_code);
        // A BigDecimal is written with writeSerializable, which keeps both its unscaled value and
        // its scale. For example, 1.50 comes back as 1.50, not 1.5. Null is also allowed.
        dest.writeSerializable(this.sum_amount);
        dest.writeSerializable(this.expected_amount);
        dest.writeString(this.note);
        dest.writeInt(this.product_id);
        dest.writeInt(this.product_id_status);
        dest.writeInt(this.product_type_id);
        dest.writeString(this.product_type_short_code);
        dest.writeString(this.product_name);
        dest.writeInt(this.current_position_detail_id);
        dest.writeSerializable(this.current_position_detail_amount);
        dest.writeString(this.current_position_detail_serial);
        dest.writeString(this.product_category_1_name);
        dest.writeString(this.product_category_2_name);
        dest.writeString(this.product_default_barcode);
        // Nullable Integer fields use writeValue. Its type tag lets the reader tell null apart
        // from a real value.
        dest.writeValue(this.id_picking_position);
        dest.writeValue(this.id_location_navigated);
        dest.writeValue(this.id_location_navigated_to);
        dest.writeSerializable(this.orders_product_sum_expected_amount);
        dest.writeSerializable(this.unbinded_sum_amount);
        dest.writeValue(this.id_location_best_by_fefo);
        dest.writeValue(this.navigated_location_weight);
        dest.writeInt(this.document_position_detail_id);
        // Booleans are written as byte 1 or 0.
        dest.writeByte(this.allow_partial ? (byte) 1 : (byte) 0);
        dest.writeByte(this.agregated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.virtual_picking_position ? (byte) 1 : (byte) 0);
        dest.writeString(this.internal_note);
        dest.writeSerializable(this.orders_product_sum_realised_amount);
        dest.writeInt(this.product_bookkeeping_type_id);
        dest.writeValue(this.product_allowed_quantity_deviation);
        dest.writeByte(this.product_is_within_allowed_quantity_deviation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fragile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_original_product_with_components ? (byte) 1 : (byte) 0);
        dest.writeInt(this.original_product_id);
        dest.writeValue(this.document_position_detail_idt);
        dest.writeValue(this.id_product_lot_process_stage);
        // writeStringList pairs with createStringArrayList in the constructor. A null sscc list
        // comes back as null.
        dest.writeStringList(this.sscc);
        // Scan entries are flattened one by one and rebuilt through
        // ResponsePositionDetailScan.CREATOR.
        dest.writeTypedList(this.scanList);
    }

    protected ResponseDocumentPosition(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.picking_head = in.readString();
        this.document_head_id = in.readInt();
        this.status_id = in.readInt();
        this.product_code = in.readString();
        // readSerializable returns the stored object or null. The cast matches the BigDecimal that
        // writeSerializable wrote.
        this.sum_amount = (BigDecimal) in.readSerializable();
        this.expected_amount = (BigDecimal) in.readSerializable();
        this.note = in.readString();
        this.product_id = in.readInt();
        this.product_id_status = in.readInt();
        this.product_type_id = in.readInt();
        this.product_type_short_code = in.readString();
        this.product_name = in.readString();
        this.current_position_detail_id = in.readInt();
        this.current_position_detail_amount = (BigDecimal) in.readSerializable();
        this.current_position_detail_serial = in.readString();
        this.product_category_1_name = in.readString();
        this.product_category_2_name = in.readString();
        this.product_default_barcode = in.readString();
        this.id_picking_position = (Integer) in.readValue(Integer.class.getClassLoader());
        this.id_location_navigated = (Integer) in.readValue(Integer.class.getClassLoader());
        this.id_location_navigated_to = (Integer) in.readValue(Integer.class.getClassLoader());
        this.orders_product_sum_expected_amount = (BigDecimal) in.readSerializable();
        this.unbinded_sum_amount = (BigDecimal) in.readSerializable();
        this.id_location_best_by_fefo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.navigated_location_weight = (Integer) in.readValue(Integer.class.getClassLoader());
        this.document_position_detail_id = in.readInt();
        // Any nonzero byte reads as true, which mirrors the 1/0 encoding on the write side.
        this.allow_partial = in.readByte() != 0;
        this.agregated = in.readByte() != 0;
        this.virtual_picking_position = in.readByte() != 0;
        this.internal_note = in.readString();
        this.orders_product_sum_realised_amount = (BigDecimal) in.readSerializable();
        this.product_bookkeeping_type_id = in.readInt();
        this.product_allowed_quantity_deviation = (Integer) in.readValue(Integer.class.getClassLoader());
        this.product_is_within_allowed_quantity_deviation = in.readByte() != 0;
        this.fragile = in.readByte() != 0;
        this.is_original_product_with_components = in.readByte() != 0;
        this.original_product_id = in.readInt();
        this.document_position_detail_idt = (Integer) in.readValue(Integer.class.getClassLoader());
        this.id_product_lot_process_stage = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sscc = in.createStringArrayList();
        // Rebuilds scanList with ResponsePositionDetailScan.CREATOR, so the element type must
        // match what writeTypedList flattened.
        this.scanList = in.createTypedArrayList(ResponsePositionDetailScan.CREATOR);
    }

    /**
     * Returns 0 because no file descriptors are embedded.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static factory the Parcel framework uses to rebuild instances and typed arrays.
     */
    public static final Creator<ResponseDocumentPosition> CREATOR = new Creator<ResponseDocumentPosition>() {
        @Override
        public ResponseDocumentPosition createFromParcel(Parcel in) {
            return new ResponseDocumentPosition(in);
        }

        @Override
        public ResponseDocumentPosition[] newArray(int size) {
            return new ResponseDocumentPosition[size];
        }
    };
}
