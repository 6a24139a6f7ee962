/*
 * Header of a warehouse document as shown in lists and detail screens. It holds numbers, the
 * customer, source and target locations with their names, barcodes, descendant flags and blockade
 * values, status, lock user, the creating and closing workers with their times, picking
 * references, delivery and payment details, package data and a list of SSCC entries. The class is
 * Parcelable. writeToParcel and the Parcel constructor walk the fields in one shared order, and
 * they encode nulls through writeValue for Integer fields and through a -1 sentinel for dates.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

import si.garleno.moboswms.domain.request.RequestSsccData;

/**
 * Boxed Integer fields can be null. Primitive fields such as id, id_status and pickingDocumentType
 * default to 0 when unset.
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
    public Integer id_document_type;
    public int pickingDocumentType;
    public String customer_city;
    public String customer_postal_code;
    public String customer_country;
    public String customer_country_code;
    public String delivery_customer_name;
    public String delivery_customer_country;
    public String delivery_customer_country_code;
    public String payment_method_name;
    public Integer erp_color;
    public Integer number_of_packages;
    public String courier_package_number;
    public String location_from_barcode;
    public String location_to_barcode;
    public boolean location_from_has_descendants;
    public boolean location_to_has_descendants;
    public int location_from_blockade;
    public int location_to_blockade;
    public List<RequestSsccData> sscc_list;

    public ResponseDocumentHead() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes below defines the wire layout, and the Parcel constructor must
        // read in exactly this order.
        dest.writeInt(this.id);
        dest.writeString(this.document_wms_head);
        dest.writeString(this.erp_head_number);
        dest.writeString(this.customer_name);
        // writeValue writes a type tag before the value, so a null Integer survives the round trip
        // without a separate marker.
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
        // A date is stored as epoch milliseconds, and -1 stands for a null date.
        dest.writeLong(insertDt != null ? insertDt.getTime() : -1);
        dest.writeString(this.closeWorkerName);
        dest.writeLong(closeDt != null ? closeDt.getTime() : -1);
        dest.writeString(this.pickingErpHead);
        dest.writeString(this.pickingPredeterminedErpHead);
        dest.writeValue(this.id_document_type);
        dest.writeInt(this.pickingDocumentType);
        dest.writeString(this.customer_city);
        dest.writeString(this.customer_postal_code);
        dest.writeString(this.customer_country);
        dest.writeString(this.customer_country_code);
        dest.writeString(this.delivery_customer_name);
        dest.writeString(this.delivery_customer_country);
        dest.writeString(this.delivery_customer_country_code);
        dest.writeString(this.payment_method_name);
        dest.writeValue(this.erp_color);
        dest.writeValue(this.number_of_packages);
        dest.writeString(this.courier_package_number);
        dest.writeString(this.location_from_barcode);
        dest.writeString(this.location_to_barcode);
        // Booleans are written as single bytes, 1 for true and 0 for false.
        dest.writeByte(this.location_from_has_descendants ? (byte) 1 : (byte) 0);
        dest.writeByte(this.location_to_has_descendants ? (byte) 1 : (byte) 0);
        dest.writeInt(this.location_from_blockade);
        dest.writeInt(this.location_to_blockade);
        // SSCC entries are flattened element by element. The Parcel constructor rebuilds them with
        // RequestSsccData.CREATOR.
        dest.writeTypedList(this.sscc_list);
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them. A mismatch in the order or the
     * type of any read corrupts every field after it.
     */
    protected ResponseDocumentHead(Parcel in) {
        this.id = in.readInt();
        this.document_wms_head = in.readString();
        this.erp_head_number = in.readString();
        this.customer_name = in.readString();
        // readValue returns the boxed Integer or null according to the type tag. The cast only
        // narrows the declared type from Object.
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
        // The long is read first and then mapped: -1 becomes null, and any other value, for
        // example 0, becomes new Date(0).
        long tmpInsertDt = in.readLong();
        this.insertDt = tmpInsertDt == -1 ? null : new Date(tmpInsertDt);
        this.closeWorkerName = in.readString();
        long tmpCloseDt = in.readLong();
        this.closeDt = tmpCloseDt == -1 ? null : new Date(tmpCloseDt);
        this.pickingErpHead = in.readString();
        this.pickingPredeterminedErpHead = in.readString();
        this.id_document_type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pickingDocumentType = in.readInt();
        this.customer_city = in.readString();
        this.customer_postal_code = in.readString();
        this.customer_country = in.readString();
        this.customer_country_code = in.readString();
        this.delivery_customer_name = in.readString();
        this.delivery_customer_country = in.readString();
        this.delivery_customer_country_code = in.readString();
        this.payment_method_name = in.readString();
        this.erp_color = (Integer) in.readValue(Integer.class.getClassLoader());
        this.number_of_packages = (Integer) in.readValue(Integer.class.getClassLoader());
        this.courier_package_number = in.readString();
        this.location_from_barcode = in.readString();
        this.location_to_barcode = in.readString();
        this.location_from_has_descendants = in.readByte() != 0;
        this.location_to_has_descendants = in.readByte() != 0;
        this.location_from_blockade = in.readInt();
        this.location_to_blockade = in.readInt();
        // Rebuilds the SSCC list through RequestSsccData.CREATOR. A null list that was written
        // comes back as null.
        this.sscc_list = in.createTypedArrayList(RequestSsccData.CREATOR);
    }

    /**
     * Entry point the Parcel framework uses to rebuild instances and to allocate typed arrays.
     */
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

    /**
     * Returns 0 because no file descriptors are embedded.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
