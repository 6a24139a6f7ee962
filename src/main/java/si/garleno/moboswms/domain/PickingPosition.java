/*
 * Carries the id and expected amount of a picking response between screens as a Parcelable.
 * fillData copies the two values from a response, and the parcel constructor and writeToParcel
 * move them in a fixed order.
 */
package si.garleno.moboswms.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import si.garleno.moboswms.domain.response.ResponsePickingPosition;

/**
 * Order position handed to the order position detail screen.
 */
public class PickingPosition implements Parcelable {
    private Integer id;
    private BigDecimal expectedAmount;

    public PickingPosition() {
    }

    /**
     * A null response changes nothing.
     */
    public void fillData(ResponsePickingPosition responsePickingPosition) {
        // Without a response, the fields keep their previous values, which are null on a new
        // object.
        if (responsePickingPosition != null) {
            this.id = responsePickingPosition.id;
            this.expectedAmount = responsePickingPosition.expected_amount;
        }
    }

    public Integer getId() {
        return id;
    }

    public BigDecimal getExpectedAmount() {
        return expectedAmount;
    }

    protected PickingPosition(Parcel in) {
        // Read in the same order writeToParcel writes them; readValue and writeValue let a null id
        // pass through.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        expectedAmount = (BigDecimal) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        // The BigDecimal goes as a Serializable, so a null amount is written and read back as
        // null.
        dest.writeSerializable(expectedAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickingPosition> CREATOR = new Creator<PickingPosition>() {
        @Override
        public PickingPosition createFromParcel(Parcel in) {
            return new PickingPosition(in);
        }

        @Override
        public PickingPosition[] newArray(int size) {
            return new PickingPosition[size];
        }
    };
}
