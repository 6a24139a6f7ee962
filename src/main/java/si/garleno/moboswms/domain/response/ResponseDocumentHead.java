package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * writeToParcel and the Parcel constructor must keep an identical field order.
 */
public class ResponseDocumentHead implements Parcelable {
    public int id;
    public String document_wms_head;
    public String erp_head_number;
    public String customer_name;
    public Integer customer_id;
    public Integer location_from_id;
    public Integer location_to_id;
    public String location_from_name;
    public String location_to_name;
    public Integer document_erp_setting_id;
    public String document_lock_user;
    public Integer has_positions;
    public int id_status;
    public String insertWorkerName;
    public Date insertDt;
    public String closeWorkerName;
    public Date closeDt;
    public String pickingErpHead;
    public String pickingPredeterminedErpHead;

    public ResponseDocumentHead() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.document_wms_head);
        dest.writeString(this.erp_head_number);
        dest.writeString(this.customer_name);
        // writeValue records a type tag, so a null Integer survives the round trip when read back
        // with readValue.
        dest.writeValue(this.customer_id);
        dest.writeValue(this.location_from_id);
        dest.writeValue(this.location_to_id);
        dest.writeString(this.location_from_name);
        dest.writeString(this.location_to_name);
        dest.writeValue(this.document_erp_setting_id);
        dest.writeString(this.document_lock_user);
        dest.writeValue(this.has_positions);
        dest.writeInt(this.id_status);
        dest.writeString(this.insertWorkerName);
        // Dates travel as epoch milliseconds, and null is encoded as -1, so a Date of exactly -1
        // ms also reads back as null.
        dest.writeLong(insertDt != null ? insertDt.getTime() : -1);
        dest.writeString(this.closeWorkerName);
        dest.writeLong(closeDt != null ? closeDt.getTime() : -1);
        dest.writeString(this.pickingErpHead);
        dest.writeString(this.pickingPredeterminedErpHead);
    }

    /**
     * Must read in the same order as writeToParcel; Integer fields use readValue to match
     * writeValue.
     */
    protected ResponseDocumentHead(Parcel in) {
        this.id = in.readInt();
        this.document_wms_head = in.readString();
        this.erp_head_number = in.readString();
        this.customer_name = in.readString();
        this.customer_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.location_from_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.location_to_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.location_from_name = in.readString();
        this.location_to_name = in.readString();
        this.document_erp_setting_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.document_lock_user = in.readString();
        this.has_positions = (Integer) in.readValue(Integer.class.getClassLoader());
        this.id_status = in.readInt();
        this.insertWorkerName = in.readString();
        long tmpInsertDt = in.readLong();
        // -1 is the null marker written by writeToParcel; any other value becomes a Date of those
        // milliseconds.
        this.insertDt = tmpInsertDt == -1 ? null : new Date(tmpInsertDt);
        this.closeWorkerName = in.readString();
        long tmpCloseDt = in.readLong();
        this.closeDt = tmpCloseDt == -1 ? null : new Date(tmpCloseDt);
        this.pickingErpHead = in.readString();
        this.pickingPredeterminedErpHead = in.readString();
    }

    public static final Creator<ResponseDocumentHead> CREATOR = new Creator<ResponseDocumentHead>() {
        @Override
        public ResponseDocumentHead createFromParcel(Parcel source) {
            return new ResponseDocumentHead(source);
        }

        @Override
        public ResponseDocumentHead[] newArray(int size) {
            return new ResponseDocumentHead[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
