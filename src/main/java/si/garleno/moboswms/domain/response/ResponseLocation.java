/*
 * Location record that Android can pass between components as a Parcelable. writeToParcel writes
 * the fields in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them
 * back in exactly that sequence. Any field that is added or moved must therefore change both
 * methods together.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class ResponseLocation implements Parcelable {
    public int id;
    public String code;
    public String name;
    public String barcode;
    public int id_location_type;
    public int id_location_root;
    public int id_location_zone_1;
    public int id_location_zone_2;
    public int has_descendants;
    public int blockade;
    public boolean block_manual_select;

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
        dest.writeInt(this.id_location_root);
        dest.writeInt(this.id_location_zone_1);
        dest.writeInt(this.id_location_zone_2);
        dest.writeInt(this.has_descendants);
        dest.writeInt(this.blockade);
        // The boolean travels as a single byte, 1 for true and 0 for false; the constructor treats
        // any non-zero byte as true.
        dest.writeByte(this.block_manual_select ? (byte) 1 : (byte) 0);
    }

    // Rebuilds a location from a parcel. Each read must match the type and position of its write
    // in writeToParcel, or every later field receives a shifted value.
    protected ResponseLocation(Parcel in) {
        this.id = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.barcode = in.readString();
        this.id_location_type = in.readInt();
        this.id_location_root = in.readInt();
        this.id_location_zone_1 = in.readInt();
        this.id_location_zone_2 = in.readInt();
        this.has_descendants = in.readInt();
        this.blockade = in.readInt();
        this.block_manual_select = in.readByte() != 0;
    }

    // Lets Android recreate ResponseLocation instances and arrays of them from a parcel, as
    // Parcelable requires.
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
