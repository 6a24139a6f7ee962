/*
 * Product record that can move between Android components inside a Parcel. writeToParcel flattens
 * the fields into a fixed sequence, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same sequence. A parcel stores no field names, so the two methods must list
 * the fields in the same order. Booleans travel as single bytes, the short travels as an int,
 * BigDecimal values travel as Serializable objects, and the boxed Integer goes through writeValue
 * so that null survives. The public no-argument constructor leaves every field at its Java
 * default.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.List;

public class ResponseProduct implements Parcelable {
    public int id;
    public String code;
    public String name;
    public String barcode;
    public String default_barcode;
    public int id_product_type;
    /**
     * These BigDecimal amounts may be null; writeSerializable and readSerializable carry a null
     * through as null.
     */
    public BigDecimal amount_in_pack_for_barcode;
    public BigDecimal amount_in_pack_for_product;
    public BigDecimal amount_in_pack_for_product_2;
    public String unit_of_measure;
    public short allow_decimal;
    public boolean is_lot_equal_to_due_date;
    public int id_status;
    public String default_location_name;
    public String default_location_barcode;
    public String category_1_code;
    public String category_1_name;
    public String category_2_code;
    public String category_2_name;
    public String comparison_code;
    public boolean ignore_due_date;
    public boolean allow_empty_lot_text;
    public int id_bookkeeping_type;
    public String description;
    public String technical_description;
    public String note;
    public boolean certificate_is_required;
    public boolean fragile;
    public BigDecimal weight;
    public BigDecimal weight_net;
    public String adr_un_number;
    public String adr_packing_group;
    /**
     * Each nested scan entry is parcelled through ResponsePositionDetailScan's own CREATOR, so
     * that class has to be Parcelable as well.
     */
    public List<ResponsePositionDetailScan> scanList;
    /**
     * productDefaultZoneList, unit_of_measure_2 and unit_of_measure_3 appear in neither
     * writeToParcel nor the Parcel constructor, so an instance rebuilt from a parcel has them as
     * null.
     */
    public List<ResponseProductDefaultZone> productDefaultZoneList;
    public List<String> alternateBarcodeList;
    public List<String> varietyList;
    public BigDecimal height;
    public BigDecimal width;
    public BigDecimal length;
    /**
     * This is a boxed Integer, so it can hold null, unlike the int fields around it; it is
     * parcelled with writeValue and readValue, which record the type and allow null.
     */
    public Integer allowed_quantity_deviation;
    public int mandatory_country_code;
    public String unit_of_measurement;
    public String unit_of_measure_2;
    public String unit_of_measure_3;
    public int mandatory_variety;

    /**
     * Each read consumes the next value in the parcel, so the order here must match writeToParcel
     * exactly. A single read out of step shifts every later field onto the wrong data or the wrong
     * type.
     */
    protected ResponseProduct(Parcel in) {
        id = in.readInt();
        code = in.readString();
        name = in.readString();
        barcode = in.readString();
        default_barcode = in.readString();
        id_product_type = in.readInt();
        amount_in_pack_for_barcode = (BigDecimal) in.readSerializable();
        amount_in_pack_for_product = (BigDecimal) in.readSerializable();
        amount_in_pack_for_product_2 = (BigDecimal) in.readSerializable();
        unit_of_measure = in.readString();
        // allow_decimal was written as an int and is narrowed back to short here; for example, a
        // written 1 reads back as (short) 1.
        allow_decimal = (short)in.readInt();
        // A boolean is stored as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        is_lot_equal_to_due_date = in.readByte() != 0;
        id_status = in.readInt();
        default_location_name = in.readString();
        default_location_barcode = in.readString();
        category_1_code = in.readString();
        category_1_name = in.readString();
        category_2_code = in.readString();
        category_2_name = in.readString();
        comparison_code = in.readString();
        ignore_due_date = in.readByte() != 0;
        allow_empty_lot_text = in.readByte() != 0;
        id_bookkeeping_type = in.readInt();
        description = in.readString();
        technical_description = in.readString();
        note = in.readString();
        certificate_is_required = in.readByte() != 0;
        fragile = in.readByte() != 0;
        weight = (BigDecimal) in.readSerializable();
        weight_net = (BigDecimal) in.readSerializable();
        adr_un_number = in.readString();
        adr_packing_group = in.readString();
        // When writeTypedList was given a null list, createTypedArrayList returns null, so
        // scanList can come back null rather than empty.
        scanList = in.createTypedArrayList(ResponsePositionDetailScan.CREATOR);
        alternateBarcodeList = in.createStringArrayList();
        varietyList = in.createStringArrayList();
        // The dimensions are read in the order length, height, width, which matches the write
        // order, not the order in which the fields are declared.
        length = (BigDecimal)in.readSerializable();
        height = (BigDecimal)in.readSerializable();
        width = (BigDecimal)in.readSerializable();
        // Passing Integer's class loader lets readValue rebuild the boxed value; a null that was
        // written comes back as null.
        allowed_quantity_deviation = (Integer)in.readValue(Integer.class.getClassLoader());
        mandatory_country_code = in.readInt();
        mandatory_variety = in.readInt();
        unit_of_measurement = in.readString();
    }

    /**
     * Android requires this static factory to rebuild instances from a Parcel and to allocate
     * typed arrays of them.
     */
    public static final Creator<ResponseProduct> CREATOR = new Creator<ResponseProduct>() {
        @Override
        public ResponseProduct createFromParcel(Parcel in) {
            return new ResponseProduct(in);
        }

        @Override
        public ResponseProduct[] newArray(int size) {
            return new ResponseProduct[size];
        }
    };

    public ResponseProduct() {
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled form holds no file descriptors that need special
        // handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout that the Parcel constructor reads
        // back; the flags argument is not used.
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(barcode);
        dest.writeString(default_barcode);
        dest.writeInt(id_product_type);
        dest.writeSerializable(amount_in_pack_for_barcode);
        dest.writeSerializable(amount_in_pack_for_product);
        dest.writeSerializable(amount_in_pack_for_product_2);
        dest.writeString(unit_of_measure);
        dest.writeInt(allow_decimal);
        dest.writeByte((byte) (is_lot_equal_to_due_date ? 1 : 0));
        dest.writeInt(id_status);
        dest.writeString(default_location_name);
        dest.writeString(default_location_barcode);
        dest.writeString(category_1_code);
        dest.writeString(category_1_name);
        dest.writeString(category_2_code);
        dest.writeString(category_2_name);
        dest.writeString(comparison_code);
        dest.writeByte((byte) (ignore_due_date ? 1 : 0));
        dest.writeByte((byte) (allow_empty_lot_text ? 1 : 0));
        dest.writeInt(id_bookkeeping_type);
        dest.writeString(description);
        dest.writeString(technical_description);
        dest.writeString(note);
        dest.writeByte((byte) (certificate_is_required ? 1 : 0));
        dest.writeByte((byte) (fragile ? 1 : 0));
        dest.writeSerializable(weight);
        dest.writeSerializable(weight_net);
        dest.writeString(adr_un_number);
        dest.writeString(adr_packing_group);
        dest.writeTypedList(scanList);
        dest.writeStringList(alternateBarcodeList);
        dest.writeStringList(varietyList);
        dest.writeSerializable(length);
        dest.writeSerializable(height);
        dest.writeSerializable(width);
        dest.writeValue(allowed_quantity_deviation);
        dest.writeInt(mandatory_country_code);
        dest.writeInt(mandatory_variety);
        dest.writeString(unit_of_measurement);
    }
}
