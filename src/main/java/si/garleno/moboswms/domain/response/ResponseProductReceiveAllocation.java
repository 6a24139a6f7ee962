/*
 * Allocation of received product between a from location and a to location, passable between
 * Android components as a Parcelable. The two nullable location ids are written with a presence
 * byte, and the Parcel constructor reads that byte first to decide whether an int follows. Reads
 * and writes must stay in the same order with the same types.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class ResponseProductReceiveAllocation implements Parcelable {
    public int id_document_position;
    public int id_document_position_detail;
    public int id_picking_position_detail;
    // A null id takes one byte in the parcel; a set id takes one byte plus an int.
    public Integer location_from_id;
    public String location_from_name;
    public String location_from_barcode;
    public Integer location_to_id;
    public String location_to_name;
    public String location_to_barcode;
    public String worker_name;
    public BigDecimal detail_amount;

    public ResponseProductReceiveAllocation() {
    }

    // Reads fields in the order writeToParcel writes them. Reading an int where a byte was written
    // would misalign everything after it.
    protected ResponseProductReceiveAllocation(Parcel in) {
        this.id_document_position = in.readInt();
        this.id_document_position_detail = in.readInt();
        this.id_picking_position_detail = in.readInt();
        // Presence byte: 0 means the id was null and no int follows. For example, a null
        // location_from_id writes only 0, while 42 writes 1 and then 42.
        if (in.readByte() == 0) {
            location_from_id = null;
        } else {
            location_from_id = in.readInt();
        }
        this.location_from_name = in.readString();
        this.location_from_barcode = in.readString();
        if (in.readByte() == 0) {
            this.location_to_id = null;
        } else {
            this.location_to_id = in.readInt();
        }
        this.location_to_name = in.readString();
        this.location_to_barcode = in.readString();
        this.worker_name = in.readString();
    }

    // Factory Android calls to rebuild allocations, and arrays of them, from parcels.
    public static final Creator<ResponseProductReceiveAllocation> CREATOR = new Creator<ResponseProductReceiveAllocation>() {
        @Override
        public ResponseProductReceiveAllocation createFromParcel(Parcel in) {
            return new ResponseProductReceiveAllocation(in);
        }

        @Override
        public ResponseProductReceiveAllocation[] newArray(int size) {
            return new ResponseProductReceiveAllocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id_document_position);
        dest.writeInt(this.id_document_position_detail);
        dest.writeInt(this.id_picking_position_detail);
        // The flag is written before the value so the reader knows whether to consume an int.
        if (this.location_from_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.location_from_id);
        }
        dest.writeString(this.location_from_name);
        dest.writeString(this.location_from_barcode);
        if (this.location_to_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.location_to_id);
        }
        dest.writeString(this.location_to_name);
        dest.writeString(this.location_to_barcode);
        dest.writeString(this.worker_name);
    }
}
