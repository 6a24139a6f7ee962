/*
 * Extra data for an inventory document. It holds flags for whether a location and a department are
 * required, plus the chosen department and location with their ids, codes and names. The class is
 * Parcelable, and the writer and the Parcel constructor share one field order.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ResponseInventoryAddInfo implements Parcelable {
    public int document_erp_setting_id;
    public int document_type_id;
    public boolean location_required;
    public boolean department_required;
    public Integer department_id;
    public String department_code;
    public String department_name;
    public String department_address;
    public Integer location_id;
    public String location_code;
    public String location_name;

    public ResponseInventoryAddInfo() {

    }

    /**
     * Reads each field in the order writeToParcel wrote it. Inserting a field on one side only
     * would shift every later value.
     */
    protected ResponseInventoryAddInfo(Parcel in) {
        document_erp_setting_id = in.readInt();
        document_type_id = in.readInt();
        // Any nonzero byte is true, which matches the 1/0 bytes written for the flags.
        location_required = in.readByte() != 0;
        department_required = in.readByte() != 0;
        // readValue returns the boxed Integer or null according to the type tag that writeValue
        // stored.
        department_id = (Integer) in.readValue(Integer.class.getClassLoader());
        department_code = in.readString();
        department_name = in.readString();
        department_address = in.readString();
        location_id = (Integer) in.readValue(Integer.class.getClassLoader());
        location_code = in.readString();
        location_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(document_erp_setting_id);
        dest.writeInt(document_type_id);
        dest.writeByte((byte) (location_required ? 1 : 0));
        dest.writeByte((byte) (department_required ? 1 : 0));
        // writeValue is used because a department id can be null, which writeInt could not accept.
        dest.writeValue(department_id);
        dest.writeString(department_code);
        dest.writeString(department_name);
        dest.writeString(department_address);
        dest.writeValue(location_id);
        dest.writeString(location_code);
        dest.writeString(location_name);
    }

    /**
     * Returns 0 because no file descriptors are embedded.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResponseInventoryAddInfo> CREATOR = new Creator<ResponseInventoryAddInfo>() {
        @Override
        public ResponseInventoryAddInfo createFromParcel(Parcel in) {
            return new ResponseInventoryAddInfo(in);
        }

        @Override
        public ResponseInventoryAddInfo[] newArray(int size) {
            return new ResponseInventoryAddInfo[size];
        }
    };
}
