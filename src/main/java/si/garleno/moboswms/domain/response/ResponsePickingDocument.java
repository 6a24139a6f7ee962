/*
 * Picking document header that Android can pass between components as a Parcelable. It includes
 * the from and to locations, a department record, and customer and payer details. writeToParcel
 * and the Parcel constructor must list the fields in the same order with matching types, because a
 * parcel carries no field names and a mismatch shifts every later value. Nested objects use their
 * own Parcelable code, nullable Integers go through writeValue, and the expected delivery date is
 * stored as epoch milliseconds, with -1 meaning null.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ResponsePickingDocument implements Parcelable {
    public int id;
    public String erp_head;
    public String wms_head_number;
    public String predetermined_document_erp_head;
    /**
     * Both locations are written with writeParcelable, so ResponseLocation's own field order
     * applies inside them.
     */
    public ResponseLocation location_from;
    public ResponseLocation location_to;
    public int customer_id;
    public String customer_name;
    public String customer_code;
    public String customer_address;
    /**
     * Written with writeParcelable, so ResponseCustomer has to implement Parcelable as well.
     */
    public ResponseCustomer department;
    public String insert_date;
    public String delivery_method_code;
    public Date expected_delivery_date;
    public String note;
    public String internal_note;
    public boolean linked;
    public int incomplete_positions_count;
    public int percent_complete;
    public int id_status;
    public int linked_document_id_status;
    public int document_details_max_idt;
    /**
     * Nullable, so it uses writeValue and readValue, which record a type tag and can carry null,
     * unlike writeInt.
     */
    public Integer id_document_head;
    public int document_type_id;
    public String customer_postal_code;
    public String customer_postal_code_city;
    public Integer customer_payer_id;
    public String customer_payer_code;
    public String customer_payer_name;
    public String customer_payer_address;
    public String customer_payer_postal_code;
    public String customer_payer_postal_code_city;

    public ResponsePickingDocument() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.erp_head);
        dest.writeString(this.wms_head_number);
        dest.writeString(this.predetermined_document_erp_head);
        dest.writeParcelable(this.location_from, flags);
        dest.writeParcelable(this.location_to, flags);
        dest.writeInt(this.customer_id);
        dest.writeString(this.customer_name);
        dest.writeString(this.customer_code);
        dest.writeString(this.customer_address);
        dest.writeParcelable(this.department, flags);
        dest.writeString(this.insert_date);
        dest.writeString(this.delivery_method_code);
        // The date is sent as milliseconds since the epoch, with -1 standing for null; the
        // constructor maps -1 back to null.
        dest.writeLong(this.expected_delivery_date != null ? this.expected_delivery_date.getTime() : -1);
        dest.writeString(this.note);
        dest.writeString(this.internal_note);
        dest.writeByte(this.linked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.incomplete_positions_count);
        dest.writeInt(this.percent_complete);
        dest.writeInt(this.id_status);
        dest.writeInt(this.linked_document_id_status);
        dest.writeInt(this.document_details_max_idt);
        dest.writeValue(this.id_document_head);
        dest.writeInt(this.document_type_id);
        dest.writeString(this.customer_postal_code);
        dest.writeString(this.customer_postal_code_city);
        dest.writeValue(this.customer_payer_id);
        dest.writeString(this.customer_payer_code);
        dest.writeString(this.customer_payer_name);
        dest.writeString(this.customer_payer_address);
        dest.writeString(this.customer_payer_postal_code);
        dest.writeString(this.customer_payer_postal_code_city);
    }

    /**
     * Reads the fields back in exactly the write order. Changing one side without the other
     * corrupts every field after the change.
     */
    protected ResponsePickingDocument(Parcel in) {
        this.id = in.readInt();
        this.erp_head = in.readString();
        this.wms_head_number = in.readString();
        this.predetermined_document_erp_head = in.readString();
        // The ResponseLocation class loader lets the nested parcelable's class be found while
        // reading; the department read uses ResponseCustomer's loader for the same reason.
        this.location_from = in.readParcelable(ResponseLocation.class.getClassLoader());
        this.location_to = in.readParcelable(ResponseLocation.class.getClassLoader());
        this.customer_id = in.readInt();
        this.customer_name = in.readString();
        this.customer_code = in.readString();
        this.customer_address = in.readString();
        this.department = in.readParcelable(ResponseCustomer.class.getClassLoader());
        this.insert_date = in.readString();
        this.delivery_method_code = in.readString();
        long tmpExpected_delivery_date = in.readLong();
        this.expected_delivery_date = tmpExpected_delivery_date == -1 ? null : new Date(tmpExpected_delivery_date);
        this.note = in.readString();
        this.internal_note = in.readString();
        this.linked = in.readByte() != 0;
        this.incomplete_positions_count = in.readInt();
        this.percent_complete = in.readInt();
        this.id_status = in.readInt();
        this.linked_document_id_status = in.readInt();
        this.document_details_max_idt = in.readInt();
        // The cast relies on writeValue having stored either an Integer or null for this slot.
        this.id_document_head = (Integer) in.readValue(Integer.class.getClassLoader());
        this.document_type_id = in.readInt();
        this.customer_postal_code = in.readString();
        this.customer_postal_code_city = in.readString();
        this.customer_payer_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.customer_payer_code = in.readString();
        this.customer_payer_name = in.readString();
        this.customer_payer_address = in.readString();
        this.customer_payer_postal_code = in.readString();
        this.customer_payer_postal_code_city = in.readString();
    }

    /**
     * Factory Android uses to rebuild documents, and arrays of them, from parcels.
     */
    public static final Parcelable.Creator<ResponsePickingDocument> CREATOR = new Parcelable.Creator<ResponsePickingDocument>() {
        @Override
        public ResponsePickingDocument createFromParcel(Parcel source) {
            return new ResponsePickingDocument(source);
        }

        @Override
        public ResponsePickingDocument[] newArray(int size) {
            return new ResponsePickingDocument[size];
        }
    };
}
