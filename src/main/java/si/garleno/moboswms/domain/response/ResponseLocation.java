package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Location object. It is parcelable so it can be nested inside ResponsePickingDocument.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class ResponseLocation implements Parcelable {
    public int id;
    public String code;
    public String name;
    public String barcode;
    public int id_location_type;

    public ResponseLocation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.barcode);
        dest.writeInt(this.id_location_type);
    }

    protected ResponseLocation(Parcel in) {
        this.id = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.barcode = in.readString();
        this.id_location_type = in.readInt();
    }

    public static final Parcelable.Creator<ResponseLocation> CREATOR = new Parcelable.Creator<ResponseLocation>() {
        @Override
        public ResponseLocation createFromParcel(Parcel source) {
            return new ResponseLocation(source);
        }

        @Override
        public ResponseLocation[] newArray(int size) {
            return new ResponseLocation[size];
        }
    };
}
