/*
 * Carries one stock transfer row and lets it travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same sequence, because
 * Parcel reads are positional. The CREATOR routes unparceling through that constructor. The due
 * date stays a string and is parsed only when getSerialDueDate is called.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class ResponseStockTransfer implements Parcelable {
    public int id, warehouse_id, id_location;
    public Integer id_stock;
    public BigDecimal amount;
    public int id_product;
    public String serial;
    public String serial_lot, serial_due_date;
    public String product_code;
    /**
     * Parses serial_due_date through CommonFunctions on every call, and the stored string itself
     * is left unchanged.
     */
    public Date getSerialDueDate() {
        return CommonFunctions.getDateFromString(serial_due_date);
    }
    public String location_barcode;
    public boolean selected;

    public static final Creator<ResponseStockTransfer> CREATOR = new Creator<ResponseStockTransfer>() {
        @Override
        public ResponseStockTransfer createFromParcel(Parcel in) {
            return new ResponseStockTransfer(in);
        }

        @Override
        public ResponseStockTransfer[] newArray(int size) {
            return new ResponseStockTransfer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeValue is used for the boxed Integer so that a null id_stock survives the round
        // trip, which writeInt could not carry.
        dest.writeValue(id_stock);
        dest.writeSerializable(amount);
        dest.writeInt(id_product);
        dest.writeString(serial);
        dest.writeString(product_code);
        dest.writeInt(id_location);
        dest.writeString(location_barcode);
        dest.writeInt(warehouse_id);
        dest.writeString(serial_due_date);
        dest.writeString(serial_lot);
        // selected goes out as a single byte, 1 for true and 0 for false, which the constructor
        // decodes with a nonzero check.
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    public ResponseStockTransfer() {
    }

    protected ResponseStockTransfer(Parcel in) {
        id = in.readInt();
        id_stock = (Integer) in.readValue(Integer.class.getClassLoader());
        amount = (BigDecimal) in.readSerializable();
        id_product = in.readInt();
        serial = in.readString();
        product_code = in.readString();
        id_location = in.readInt();
        location_barcode = in.readString();
        warehouse_id = in.readInt();
        serial_due_date = in.readString();
        serial_lot = in.readString();
        selected = in.readByte() != 0;
    }

}
