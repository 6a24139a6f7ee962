/*
 * Holds a name, five boolean flags (visible, editable, obligatory, date selection, obligatory date
 * selection) and six int values named after those fields with a _type suffix, all in public
 * mutable fields. The object passes between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor share one field order: the name first, then the five flags, then the six
 * ints.
 */
package si.garleno.moboswms.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomField implements Parcelable {

    public String name;
    public boolean visible;
    public boolean editable;
    public boolean obligatory;
    public boolean date_selection;
    public boolean obligatory_date_selection;

    /**
     * Each int mirrors a field above by name. This class only stores and parcels the numbers and
     * gives them no meaning.
     */
    public int name_type;
    public int visible_type;
    public int editable_type;
    public int obligatory_type;
    public int date_selection_type;
    public int obligatory_date_selection_type;

    /**
     * Leaves the name null, every flag false and every int zero.
     */
    public CustomField() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as single bytes, 1 for true and 0 for false, all before the ints. The
     * constructor below must read them back in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.editable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.obligatory ? (byte) 1 : (byte) 0);
        dest.writeByte(this.date_selection ? (byte) 1 : (byte) 0);
        dest.writeByte(this.obligatory_date_selection ? (byte) 1 : (byte) 0);
        dest.writeInt(this.name_type);
        dest.writeInt(this.visible_type);
        dest.writeInt(this.editable_type);
        dest.writeInt(this.obligatory_type);
        dest.writeInt(this.date_selection_type);
        dest.writeInt(this.obligatory_date_selection_type);
    }

    protected CustomField(Parcel in) {
        this.name = in.readString();
        // Any non-zero byte reads as true, so only 0 gives false.
        this.visible = in.readByte() != 0;
        this.editable = in.readByte() != 0;
        this.obligatory = in.readByte() != 0;
        this.date_selection = in.readByte() != 0;
        this.obligatory_date_selection = in.readByte() != 0;
        this.name_type = in.readInt();
        this.visible_type = in.readInt();
        this.editable_type = in.readInt();
        this.obligatory_type = in.readInt();
        this.date_selection_type = in.readInt();
        this.obligatory_date_selection_type = in.readInt();
    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel source) {
            return new CustomField(source);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };
}
