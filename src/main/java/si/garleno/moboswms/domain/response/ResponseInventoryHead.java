/*
 * Header of an inventory document. It holds its numbers, the location with its barcode and
 * descendant flag, status, phase, lock user, and the creating and closing workers with their
 * times. The class is Parcelable. Nullable Integer fields go through writeValue, and dates are
 * written as epoch milliseconds with -1 standing for null. The constructor must read back in the
 * exact order of the writes.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ResponseInventoryHead implements Parcelable {
    public int id;
    public String document_wms_head;
    public String erp_head_number;
    public Integer location_id;
    public String location_name;
    public Integer document_erp_setting_id;
    public String document_lock_user;
    public Integer has_positions;
    public int id_status;
    public String insertWorkerName;
    public Date insertDt;
    public String closeWorkerName;
    public Date closeDt;
    public int id_inventory_phase;
    public String location_barcode;
    public boolean location_has_descendants;

    public ResponseInventoryHead() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout that the Parcel constructor reads.
        dest.writeInt(this.id);
        dest.writeString(this.document_wms_head);
        dest.writeString(this.erp_head_number);
        // writeValue tags its value, so a null location id survives the round trip.
        dest.writeValue(this.location_id);
        dest.writeString(this.location_name);
        dest.writeValue(this.document_erp_setting_id);
        dest.writeString(this.document_lock_user);
        dest.writeValue(this.has_positions);
        dest.writeInt(this.id_status);
        dest.writeString(this.insertWorkerName);
        // A null date is written as -1, and any other date as its epoch milliseconds.
        dest.writeLong(insertDt != null ? insertDt.getTime() : -1);
        dest.writeString(this.closeWorkerName);
        dest.writeLong(closeDt != null ? closeDt.getTime() : -1);
        dest.writeInt(this.id_inventory_phase);
        dest.writeString(this.location_barcode);
        // The descendant flag is written as byte 1 or 0.
        dest.writeByte(this.location_has_descendants ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel step by step. Changing the order or type of one read corrupts
     * everything after it.
     */
    protected ResponseInventoryHead(Parcel in) {
        this.id = in.readInt();
        this.document_wms_head = in.readString();
        this.erp_head_number = in.readString();
        this.location_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.location_name = in.readString();
        this.document_erp_setting_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.document_lock_user = in.readString();
        this.has_positions = (Integer) in.readValue(Integer.class.getClassLoader());
        this.id_status = in.readInt();
        this.insertWorkerName = in.readString();
        // Example: 0 becomes new Date(0), while -1 becomes null.
        long tmpInsertDt = in.readLong();
        this.insertDt = tmpInsertDt == -1 ? null : new Date(tmpInsertDt);
        this.closeWorkerName = in.readString();
        long tmpCloseDt = in.readLong();
        this.closeDt = tmpCloseDt == -1 ? null : new Date(tmpCloseDt);
        this.id_inventory_phase = in.readInt();
        this.location_barcode = in.readString();
        this.location_has_descendants = in.readByte() != 0;
    }

    /**
     * Static factory the Parcel framework uses to rebuild instances and typed arrays.
     */
    public static final Creator<ResponseInventoryHead> CREATOR = new Creator<ResponseInventoryHead>() {
        @Override
        public ResponseInventoryHead createFromParcel(Parcel source) {
            return new ResponseInventoryHead(source);
        }

        @Override
        public ResponseInventoryHead[] newArray(int size) {
            return new ResponseInventoryHead[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are embedded.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
