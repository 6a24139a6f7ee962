/*
 * Holds one product's id, code and name plus two BigDecimal amounts, a cargo-list amount and an
 * ordered amount, and moves them between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the five fields in one shared order, and CREATOR uses that constructor
 * to rebuild instances.
 */
package si.garleno.moboswms.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class CargoListProductOvership implements Parcelable {

    private int id_product;
    private String product_code;
    private String product_name;
    /**
     * The amounts may be null. They travel through the parcel as Serializable values, which keeps
     * null and the exact scale.
     */
    private BigDecimal cargo_list_amount;
    private BigDecimal ordered_amount;

    /**
     * Until the setters run, id_product is zero and every String and amount is null.
     */
    public CargoListProductOvership() {
    }

    public int getId_product() {
        return id_product;
    }

    public void setId_product(int id_product) {
        this.id_product = id_product;
    }

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public BigDecimal getCargo_list_amount() {
        return cargo_list_amount;
    }

    public void setCargo_list_amount(BigDecimal cargo_list_amount) {
        this.cargo_list_amount = cargo_list_amount;
    }

    public BigDecimal getOrdered_amount() {
        return ordered_amount;
    }

    public void setOrdered_amount(BigDecimal ordered_amount) {
        this.ordered_amount = ordered_amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is id, code, name, cargo-list amount, ordered amount. The Parcel constructor
     * reads in the same sequence, so a change on one side must be made on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getId_product());
        dest.writeString(this.getProduct_code());
        dest.writeString(this.getProduct_name());
        dest.writeSerializable(this.getCargo_list_amount());
        dest.writeSerializable(this.getOrdered_amount());
    }

    /**
     * Reads the fields through the setters in writeToParcel's order. The casts assume the
     * serialized values are BigDecimal.
     */
    protected CargoListProductOvership(Parcel in) {
        this.setId_product(in.readInt());
        this.setProduct_code(in.readString());
        this.setProduct_name(in.readString());
        this.setCargo_list_amount((BigDecimal) in.readSerializable());
        this.setOrdered_amount((BigDecimal) in.readSerializable());
    }

    public static final Creator<CargoListProductOvership> CREATOR = new Creator<CargoListProductOvership>() {
        @Override
        public CargoListProductOvership createFromParcel(Parcel source) {
            return new CargoListProductOvership(source);
        }

        @Override
        public CargoListProductOvership[] newArray(int size) {
            return new CargoListProductOvership[size];
        }
    };
}
