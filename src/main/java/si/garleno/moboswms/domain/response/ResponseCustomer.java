/*
 * Customer record that can be written to an Android Parcel and rebuilt from one.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ResponseCustomer implements Parcelable {
    public int customer_id;
    public String customer_erp_code;
    public String customer_name;
    public String customer_address;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(customer_id);
        dest.writeString(customer_erp_code);
        dest.writeString(customer_name);
        dest.writeString(customer_address);
    }

    public ResponseCustomer() {

    }

    /**
     * Mirrors writeToParcel field by field. Adding a field means inserting it at the same position
     * in both methods.
     */
    protected ResponseCustomer(Parcel in) {
        customer_id = in.readInt();
        customer_erp_code = in.readString();
        customer_name = in.readString();
        customer_address = in.readString();
    }

    /**
     * Returns 0 because the record holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel framework looks up this static field to rebuild instances. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<ResponseCustomer> CREATOR = new Creator<ResponseCustomer>() {
        @Override
        public ResponseCustomer createFromParcel(Parcel in) {
            return new ResponseCustomer(in);
        }

        @Override
        public ResponseCustomer[] newArray(int size) {
            return new ResponseCustomer[size];
        }
    };
}
