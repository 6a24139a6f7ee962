/*
 * Writes ints and strings directly, the BigDecimal amounts as Serializable, fragile as one byte,
 * the three nullable Integer ids through writeValue and the scans as a typed list. CREATOR calls
 * the Parcel constructor, which rebuilds the scans with the CREATOR of ResponsePositionDetailScan.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.List;

/**
 * Order (picking) position row. Parcelable because the whole list is passed to the detail screen;
 * the Parcel constructor reads in writeToParcel order.
 */
public class ResponsePickingPosition implements Parcelable {
    public int id;
    public String product_code;
    public String product_name;
    public BigDecimal sum_amount;
    public BigDecimal expected_amount;
    public boolean fragile;
    public int product_id_status;
    public Integer picking_position_detail_idt;
    public Integer source_location_id;
    public Integer destination_location_id;
    public List<ResponsePositionDetailScan> scanList;

    public ResponsePickingPosition() {
    }

    protected ResponsePickingPosition(Parcel in) {
        id = in.readInt();
        product_code = in.readString();
        product_name = in.readString();
        // Writing the amounts as Serializable keeps both a null amount and the BigDecimal scale.
        sum_amount = (BigDecimal) in.readSerializable();
        expected_amount = (BigDecimal) in.readSerializable();
        fragile = in.readByte() != 0;
        product_id_status = in.readInt();
        // readValue, with Integer's class loader, returns the boxed value or the null that
        // writeValue wrote; readInt could not carry a null.
        picking_position_detail_idt = (Integer) in.readValue(Integer.class.getClassLoader());
        source_location_id = (Integer) in.readValue(Integer.class.getClassLoader());
        destination_location_id = (Integer) in.readValue(Integer.class.getClassLoader());
        // createTypedArrayList rebuilds each scan with ResponsePositionDetailScan.CREATOR; a null
        // list written by writeTypedList reads back as null.
        scanList = in.createTypedArrayList(ResponsePositionDetailScan.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(product_code);
        dest.writeString(product_name);
        dest.writeSerializable(sum_amount);
        dest.writeSerializable(expected_amount);
        dest.writeByte((byte) (fragile ? 1 : 0));
        dest.writeInt(product_id_status);
        dest.writeValue(picking_position_detail_idt);
        dest.writeValue(source_location_id);
        dest.writeValue(destination_location_id);
        // The scans go last, so any new field must be written and read before them or after them
        // in both methods alike.
        dest.writeTypedList(scanList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResponsePickingPosition> CREATOR = new Creator<ResponsePickingPosition>() {
        @Override
        public ResponsePickingPosition createFromParcel(Parcel in) {
            return new ResponsePickingPosition(in);
        }

        @Override
        public ResponsePickingPosition[] newArray(int size) {
            return new ResponsePickingPosition[size];
        }
    };
}
