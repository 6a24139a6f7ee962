/*
 * Travels between components through a Parcel: writeToParcel writes the ten fields and the Parcel
 * constructor reads them back in exactly the same order, so a field added to one must be added at
 * the same place in the other. CREATOR is the entry point Android uses to rebuild instances, one
 * at a time or as an array.
 */
package si.garleno.moboswms.domain.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * One SSCC row of a document: the SSCC and, when it holds a position detail, that detail's
 * position, serial or lot and amount. Parcelable because ResponseDocumentHead carries the list.
 */
public class RequestSsccData implements Parcelable {
    public int Id;
    public String Code;
    public BigDecimal Amount;
    public int Id_status;
    public boolean Editable;
    public boolean Breakdown;
    public int Id_document_position;
    public int Id_document_position_detail;
    public String Serial_or_lot;
    public BigDecimal Detail_amount;

    public RequestSsccData() {
    }

    protected RequestSsccData(Parcel in) {
        Id = in.readInt();
        Code = in.readString();
        // readSerializable gives back null when a null BigDecimal was written, so a missing amount
        // stays null, and the BigDecimal scale is kept.
        Amount = (BigDecimal) in.readSerializable();
        Id_status = in.readInt();
        // Booleans travel as a single byte, 1 or 0; any nonzero byte reads back as true.
        Editable = in.readByte() != 0;
        Breakdown = in.readByte() != 0;
        Id_document_position = in.readInt();
        Id_document_position_detail = in.readInt();
        Serial_or_lot = in.readString();
        Detail_amount = (BigDecimal) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(Code);
        dest.writeSerializable(Amount);
        dest.writeInt(Id_status);
        dest.writeByte((byte) (Editable ? 1 : 0));
        dest.writeByte((byte) (Breakdown ? 1 : 0));
        dest.writeInt(Id_document_position);
        dest.writeInt(Id_document_position_detail);
        dest.writeString(Serial_or_lot);
        dest.writeSerializable(Detail_amount);
    }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<RequestSsccData> CREATOR = new Creator<RequestSsccData>() {
        @Override
        public RequestSsccData createFromParcel(Parcel in) {
            return new RequestSsccData(in);
        }

        @Override
        public RequestSsccData[] newArray(int size) {
            return new RequestSsccData[size];
        }
    };
}
