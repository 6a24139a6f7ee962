/*
 * Carries one detail row of an inventory position (product, amounts, serial data, location,
 * worker, SSCC) between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because Parcel data is read back by
 * position. The framework rebuilds instances through CREATOR. The serial due date is stored as
 * text and turned into a Date only when getSerialDueDate is called.
 */
package si.garleno.moboswms.domain.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class ResponseInventoryPositionDetail implements Parcelable {
	/**
	 * Boxed so it can be null; it is written with writeValue, which keeps a null through the
	 * parcel round trip.
	 */
	public Integer id;
	public int id_inventory_position;
	public String product_code;
	public BigDecimal detail_amount;
	public BigDecimal detail_expected_amount;
	public BigDecimal position_sum_amount;
	public BigDecimal position_expected_amount;
	public String serial;
	/**
	 * Private text, read only through getSerialDueDate, but still parceled as a raw string.
	 */
	private String serial_due_date;
	public String serial_lot;
	public String serial_description;
	public String serial_note;
	public String location_barcode;
	public Integer id_worker;
	public int id_product;
	/**
	 * A separate field from position_sum_amount; each is written and read in its own parcel slot.
	 */
	public BigDecimal positionSumAmount;
	public int affectedRows;
	public boolean parentPositionDeleted;
	public boolean detailDeleted;
	public String sscc_code;

	/**
	 * Parses with pattern yyyy-MM-dd under Locale.US. It returns null for a null field and for
	 * text that does not start with a date in that shape. Text after a valid date is ignored by
	 * parse(String).
	 */
	public Date getSerialDueDate() {
		if (serial_due_date == null)
			return null;

		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(serial_due_date);
		}
		catch (ParseException e) {
			// A failed parse is only logged; control falls through to the final return null.
			CommonFunctions.crashlyticsLog(e, "getSerialDueDate");
		}

		return null;
	}



	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.id);
		dest.writeInt(this.id_inventory_position);
		dest.writeString(this.product_code);
		dest.writeSerializable(this.detail_amount);
		dest.writeSerializable(this.detail_expected_amount);
		dest.writeSerializable(this.position_sum_amount);
		dest.writeSerializable(this.position_expected_amount);
		dest.writeString(this.serial);
		dest.writeString(this.serial_due_date);
		dest.writeString(this.serial_lot);
		dest.writeString(this.serial_description);
		dest.writeString(this.serial_note);
		dest.writeString(this.location_barcode);
		dest.writeValue(this.id_worker);
		dest.writeInt(this.id_product);
		dest.writeSerializable(this.positionSumAmount);
		dest.writeInt(this.affectedRows);
		// Booleans travel as one byte each, 1 or 0, and are decoded as true for any nonzero byte.
		dest.writeByte(this.parentPositionDeleted ? (byte) 1 : (byte) 0);
		dest.writeByte(this.detailDeleted ? (byte) 1 : (byte) 0);
		dest.writeString(this.sscc_code);
	}

	public ResponseInventoryPositionDetail() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them.
	 */
	protected ResponseInventoryPositionDetail(Parcel in) {
		// Reads the boxed Integer back, giving null when null was written.
		this.id = (Integer) in.readValue(Integer.class.getClassLoader());
		this.id_inventory_position = in.readInt();
		this.product_code = in.readString();
		this.detail_amount = (BigDecimal) in.readSerializable();
		this.detail_expected_amount = (BigDecimal) in.readSerializable();
		this.position_sum_amount = (BigDecimal) in.readSerializable();
		this.position_expected_amount = (BigDecimal) in.readSerializable();
		this.serial = in.readString();
		this.serial_due_date = in.readString();
		this.serial_lot = in.readString();
		this.serial_description = in.readString();
		this.serial_note = in.readString();
		this.location_barcode = in.readString();
		this.id_worker = (Integer) in.readValue(Integer.class.getClassLoader());
		this.id_product = in.readInt();
		this.positionSumAmount = (BigDecimal) in.readSerializable();
		this.affectedRows = in.readInt();
		this.parentPositionDeleted = in.readByte() != 0;
		this.detailDeleted = in.readByte() != 0;
		this.sscc_code = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Required by the Parcelable contract: createFromParcel delegates to the Parcel constructor,
	 * and newArray sizes typed arrays for the framework.
	 */
	public static final Parcelable.Creator<ResponseInventoryPositionDetail> CREATOR = new Parcelable.Creator<ResponseInventoryPositionDetail>() {
		@Override
		public ResponseInventoryPositionDetail createFromParcel(Parcel source) {
			return new ResponseInventoryPositionDetail(source);
		}

		@Override
		public ResponseInventoryPositionDetail[] newArray(int size) {
			return new ResponseInventoryPositionDetail[size];
		}
	};
}
