/*
 * Goes through a Parcel as two ints and a string: writeToParcel writes them in a fixed order and
 * the Parcel constructor, called by CREATOR, reads them in that same order.
 * ResponsePickingPosition rebuilds its scan list with this CREATOR.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Full barcode scanned for a created position detail. Parcelable because ResponseProduct carries a
 * list of them.
 */
public class ResponsePositionDetailScan implements Parcelable {
    public int id_document_head;
    public int id_document_position_detail;
    public String scanned_barcode_full;

    public ResponsePositionDetailScan() {
    }

    protected ResponsePositionDetailScan(Parcel in) {
        id_document_head = in.readInt();
        id_document_position_detail = in.readInt();
        // readString returns null when null was written, so a missing barcode stays null.
        scanned_barcode_full = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_document_head);
        dest.writeInt(id_document_position_detail);
        dest.writeString(scanned_barcode_full);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResponsePositionDetailScan> CREATOR = new Creator<ResponsePositionDetailScan>() {
        @Override
        public ResponsePositionDetailScan createFromParcel(Parcel in) {
            return new ResponsePositionDetailScan(in);
        }

        @Override
        public ResponsePositionDetailScan[] newArray(int size) {
            return new ResponsePositionDetailScan[size];
        }
    };
}
