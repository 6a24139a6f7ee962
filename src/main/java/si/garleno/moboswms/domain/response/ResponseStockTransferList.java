/*
 * Wraps a list of stock transfers, totals their amounts, finds one by serial, and parcels the
 * whole list. The list starts empty, and the Parcel constructor fills that existing instance
 * through readList using ResponseStockTransfer's class loader.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ResponseStockTransferList implements Parcelable {
    public List<ResponseStockTransfer> stockTransferList = new ArrayList<>();

    public ResponseStockTransferList() {
    }

    /**
     * Adds every amount starting from zero, so an empty list yields BigDecimal.ZERO.
     */
    public BigDecimal sumAmount() {
        BigDecimal sum = BigDecimal.ZERO;
        for (ResponseStockTransfer transfer : stockTransferList) {
            sum = sum.add(transfer.amount);
        }
        return sum;
    }

    /**
     * Matches the serial case-insensitively and returns the first hit. With no match it returns a
     * new blank ResponseStockTransfer instead of null, so callers must check its fields, for
     * example an id of 0.
     */
    public ResponseStockTransfer getStockTransfer(String serial) {
        if (stockTransferList != null) {
            for (ResponseStockTransfer st : stockTransferList) {
                if (st != null && st.serial != null && serial.equalsIgnoreCase(st.serial)) {
                    return st;
                }
            }
        }
        return new ResponseStockTransfer();
    }

    public static final Creator<ResponseStockTransferList> CREATOR = new Creator<ResponseStockTransferList>() {
        @Override
        public ResponseStockTransferList createFromParcel(Parcel in) {
            return new ResponseStockTransferList(in);
        }

        @Override
        public ResponseStockTransferList[] newArray(int size) {
            return new ResponseStockTransferList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.stockTransferList);
    }

    protected ResponseStockTransferList(Parcel in) {
        in.readList(this.stockTransferList, ResponseStockTransfer.class.getClassLoader());
    }
}
