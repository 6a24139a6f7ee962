/*
 * Extra data for creating or editing a document. Four flags say whether a customer, a source
 * location, a target location and a department are required. The rest holds the chosen customer,
 * department, both locations and payer, each as an id plus code, name and address details, along
 * with custom fields. The class is Parcelable. Its nullable Integer ids are written by hand as a
 * presence byte followed by the value, so writeToParcel and the Parcel constructor must keep the
 * exact same sequence of fields and markers.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import si.garleno.moboswms.domain.CustomField;

public class ResponseDocumentAddInfo implements Parcelable {
    public int document_erp_setting_id;
    public int document_type_id;
    public boolean customer_required;
    public boolean location_from_required;
    public boolean location_to_required;
    public boolean department_required;
    /**
     * Ids are boxed so that "nothing selected" can be null. Parcel.writeInt cannot take null, so
     * each id goes through a presence byte when parcelled.
     */
    public Integer customer_id;
    public String customer_code;
    public String customer_name;
    public String customer_address;
    public Integer department_id;
    public String department_code;
    public String department_name;
    public String department_address;
    public Integer location_from_id;
    public String location_from_code;
    public String location_from_name;
    public Integer location_to_id;
    public String location_to_code;
    public String location_to_name;
    public List<CustomField> custom_field_list;
    public String customer_postal_code;
    public String customer_postal_code_city;
    public Integer customer_payer_id;
    public String customer_payer_code;
    public String customer_payer_name;
    public String customer_payer_address;
    public String customer_payer_postal_code;
    public String customer_payer_postal_code_city;

    public ResponseDocumentAddInfo() {

    }

    /**
     * Reads every field in the exact order writeToParcel wrote it, including one presence byte
     * before each nullable id. Skipping or reordering a single read shifts every later field.
     */
    protected ResponseDocumentAddInfo(Parcel in) {
        document_erp_setting_id = in.readInt();
        document_type_id = in.readInt();
        // A boolean is read from one byte, and any nonzero value counts as true.
        customer_required = in.readByte() != 0;
        location_from_required = in.readByte() != 0;
        location_to_required = in.readByte() != 0;
        department_required = in.readByte() != 0;
        // A presence byte of 0 means the id was null and no int follows. Any other value means an
        // int comes next. For example, customer_id 42 is read as byte 1 then int 42, while a null
        // id is read as a single 0 byte.
        if (in.readByte() == 0) {
            customer_id = null;
        } else {
            customer_id = in.readInt();
        }
        customer_code = in.readString();
        customer_name = in.readString();
        customer_address = in.readString();
        if (in.readByte() == 0) {
            department_id = null;
        } else {
            department_id = in.readInt();
        }
        department_code = in.readString();
        department_name = in.readString();
        department_address = in.readString();
        if (in.readByte() == 0) {
            location_from_id = null;
        } else {
            location_from_id = in.readInt();
        }
        location_from_code = in.readString();
        location_from_name = in.readString();
        if (in.readByte() == 0) {
            location_to_id = null;
        } else {
            location_to_id = in.readInt();
        }
        location_to_code = in.readString();
        location_to_name = in.readString();
        // Pairs with writeTypedList and rebuilds each element through CustomField.CREATOR. A list
        // written as null comes back as null, not as an empty list.
        custom_field_list = in.createTypedArrayList(CustomField.CREATOR);
        customer_postal_code = in.readString();
        customer_postal_code_city = in.readString();
        // The same presence-byte pattern as the other ids, here for the payer id.
        if (in.readByte() == 0) {
            customer_payer_id = null;
        } else {
            customer_payer_id = in.readInt();
        }
        customer_payer_code = in.readString();
        customer_payer_name = in.readString();
        customer_payer_address = in.readString();
        customer_payer_postal_code = in.readString();
        customer_payer_postal_code_city = in.readString();
    }

    public static final Creator<ResponseDocumentAddInfo> CREATOR = new Creator<ResponseDocumentAddInfo>() {
        @Override
        public ResponseDocumentAddInfo createFromParcel(Parcel in) {
            return new ResponseDocumentAddInfo(in);
        }

        @Override
        public ResponseDocumentAddInfo[] newArray(int size) {
            return new ResponseDocumentAddInfo[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are embedded.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(document_erp_setting_id);
        dest.writeInt(document_type_id);
        // Each boolean is written as byte 1 or 0, and the constructor maps a nonzero byte back to
        // true.
        dest.writeByte((byte) (customer_required ? 1 : 0));
        dest.writeByte((byte) (location_from_required ? 1 : 0));
        dest.writeByte((byte) (location_to_required ? 1 : 0));
        dest.writeByte((byte) (department_required ? 1 : 0));
        // A null id writes only a 0 byte. Otherwise the code writes byte 1 and then the int.
        // Calling writeInt directly on a null Integer would throw a NullPointerException while
        // unboxing.
        if (customer_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(customer_id);
        }
        dest.writeString(customer_code);
        dest.writeString(customer_name);
        dest.writeString(customer_address);
        if (department_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(department_id);
        }
        dest.writeString(department_code);
        dest.writeString(department_name);
        dest.writeString(department_address);
        if (location_from_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(location_from_id);
        }
        dest.writeString(location_from_code);
        dest.writeString(location_from_name);
        if (location_to_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(location_to_id);
        }
        dest.writeString(location_to_code);
        dest.writeString(location_to_name);
        // CustomField elements are flattened in order, and a null list is marked so that it reads
        // back as null.
        dest.writeTypedList(custom_field_list);
        dest.writeString(customer_postal_code);
        dest.writeString(customer_postal_code_city);
        // The payer id sits after the postal code fields here. The constructor reads it at the
        // same point.
        if (customer_payer_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(customer_payer_id);
        }
        dest.writeString(customer_payer_code);
        dest.writeString(customer_payer_name);
        dest.writeString(customer_payer_address);
        dest.writeString(customer_payer_postal_code);
        dest.writeString(customer_payer_postal_code_city);
    }
}
