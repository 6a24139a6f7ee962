/*
 * Wraps an AlertDialog built from dialog_amount_input: an amount field, a unit spinner and an info
 * line. The spinner's entries and unitFactors are rebuilt together, so spinner position i always
 * pairs with factor i. When the dialog is shown, OK and the neutral button get a handler. That
 * handler parses and checks the text, scales it by the chosen factor, dismisses the dialog and
 * then calls the button's listener. Subclasses extend the dialog through addPackUnits, infoLines
 * and neutralListener. The setters rerun the refresh steps they affect, so they can be called
 * after construction.
 */
package si.garleno.moboswms.SupportClasses;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.R;

/**
 * Amount dialog: one field that starts at defaultAmount. OK hands the entered amount to the
 * listener, or null when the field was left empty; Cancel and back run the cancel callback. When a
 * pack size above 1 is given, a unit choice appears and the amount typed in packs is handed over
 * multiplied by the pack size (3 packs of 12 give 36).
 */
public class SimpleAmountInput {

    public interface AmountListener {
        void onAmountEntered(BigDecimal amount);
    }

    protected final Context context;
    protected final AlertDialog dialog;
    protected final View view;
    protected final TextView tvInfo;
    protected final EditText etAmount;
    protected final Spinner spUnit;
    /**
     * Shown as an info line only when it is non-null and not zero.
     */
    protected final BigDecimal currentAmount;
    /**
     * Pack sizes offered as extra units when they are above 1; they are also the multipliers for
     * those units.
     */
    protected final BigDecimal amountInPack;
    protected final BigDecimal amountInPackForBarcode;
    /**
     * Multiplier per spinner position. Index 0 is always ONE, the base unit.
     */
    protected final List<BigDecimal> unitFactors = new ArrayList<>();
    /**
     * Labels the base unit and follows the current amount in the info line; when it is null or
     * empty the base unit is labelled "1".
     */
    protected String unitOfMeasure;
    /**
     * When false, the keyboard offers no decimal point and OK refuses any amount with a fractional
     * part.
     */
    private boolean allowDecimal = true;
    private final AmountListener listener;
    /**
     * Read only when the dialog is shown, so it must be set before show(). A null value leaves the
     * neutral button without a handler.
     */
    protected AmountListener neutralListener;

    public SimpleAmountInput(BigDecimal currentAmount, BigDecimal defaultAmount, BigDecimal amountInPack,
                             BigDecimal amountInPackForBarcode, Context context, String title,
                             AmountListener listener, Runnable cancelListener) {
        this.context = context;
        this.currentAmount = currentAmount;
        this.amountInPack = amountInPack;
        this.amountInPackForBarcode = amountInPackForBarcode;
        this.listener = listener;

        // Inflated without a parent because the dialog supplies the window it sits in.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_amount_input, null);
        tvInfo = view.findViewById(R.id.dialog_amount_input_tv_info);
        etAmount = view.findViewById(R.id.dialog_amount_input_et_amount);
        spUnit = view.findViewById(R.id.dialog_amount_input_sp_unit);
        if (defaultAmount != null) {
            // Trailing zeros are stripped, so a default of 5.000 shows as "5".
            etAmount.setText(format(defaultAmount));
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                // The OK listener is attached on show, so a wrong entry keeps the dialog open.
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (d, which) -> {
                    if (cancelListener != null) cancelListener.run();
                })
                .setOnCancelListener(d -> {
                    if (cancelListener != null) cancelListener.run();
                })
                .create();
        dialog.setOnShowListener(d -> {
            attachButton(AlertDialog.BUTTON_POSITIVE, this.listener);
            attachButton(AlertDialog.BUTTON_NEUTRAL, neutralListener);
        });
        // Builds the input type, the unit list and the info line from the constructor's values.
        refreshInputType();
        refreshUnits();
        refreshInfo();
    }

    /**
     * Takes effect at once, for both the keyboard and the check made on OK.
     */
    public void isAllowDecimal(boolean allowDecimal) {
        this.allowDecimal = allowDecimal;
        refreshInputType();
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
        refreshUnits();
        refreshInfo();
    }

    public void show() {
        // Asks for the soft keyboard to open together with the dialog.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
        etAmount.requestFocus();
        // Selecting the default lets the first keystroke replace it.
        etAmount.selectAll();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void attachButton(int which, AmountListener buttonListener) {
        Button button = dialog.getButton(which);
        if (button == null || buttonListener == null) return;
        button.setOnClickListener(v -> {
            // A comma is read as the decimal point, so "2,5" parses as 2.5.
            String text = etAmount.getText().toString().trim().replace(',', '.');
            BigDecimal amount = null;
            // An empty field skips parsing and scaling, and the listener receives null.
            if (!text.isEmpty()) {
                try {
                    amount = new BigDecimal(text);
                } catch (NumberFormatException e) {
                    etAmount.setError(context.getString(R.string.amount_input_invalid));
                    return;
                }
                // Example: 2.50 strips to 2.5 with scale 1 and is refused; 3.00 strips to 3 with
                // scale 0 and is accepted.
                if (!allowDecimal && amount.stripTrailingZeros().scale() > 0) {
                    etAmount.setError(context.getString(R.string.amount_input_invalid));
                    return;
                }
                // Position 0 is the base unit and is not multiplied. The bounds check stops a
                // position from reading past unitFactors. Example: 2.5 entered at a pack factor of
                // 10 gives 25.
                int unit = spUnit.getSelectedItemPosition();
                if (unit > 0 && unit < unitFactors.size()) {
                    amount = amount.multiply(unitFactors.get(unit));
                }
            }
            // Dismiss does not run the cancel callback. Dismissing first also lets the listener
            // open another dialog.
            dialog.dismiss();
            buttonListener.onAmountEntered(amount);
        });
    }

    private void refreshInputType() {
        // The signed flag lets negative amounts be typed.
        etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | (allowDecimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
    }

    /** Base unit first, then each pack size above 1 once. */
    protected void refreshUnits() {
        unitFactors.clear();
        List<String> labels = new ArrayList<>();
        unitFactors.add(BigDecimal.ONE);
        labels.add(unitOfMeasure != null && !unitOfMeasure.isEmpty() ? unitOfMeasure : "1");
        addPackUnits(labels);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUnit.setAdapter(adapter);
        // The spinner is hidden when only the base unit exists, so no unit choice appears.
        spUnit.setVisibility(labels.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * When both pack sizes are 12, addPackUnit adds the second one as nothing, and only one "12"
     * unit appears.
     */
    protected void addPackUnits(List<String> labels) {
        addPackUnit(labels, null, amountInPack);
        addPackUnit(labels, null, amountInPackForBarcode);
    }

    protected void addPackUnit(List<String> labels, String unit, BigDecimal factor) {
        // Sizes are compared with compareTo, so 12 and 12.00 count as the same factor.
        if (factor == null || factor.compareTo(BigDecimal.ONE) <= 0) return;
        for (BigDecimal known : unitFactors) {
            if (known.compareTo(factor) == 0) return;
        }
        unitFactors.add(factor);
        // The unit may be null and becomes "", and the label is trimmed so no stray space remains.
        labels.add(context.getString(R.string.amount_input_pack_unit, unit != null ? unit : "", format(factor)).trim());
    }

    /** The lines above the field; the view is hidden while there is nothing to show. */
    protected List<String> infoLines() {
        List<String> lines = new ArrayList<>();
        // signum treats 0.00 as zero, so no info line appears for it.
        if (currentAmount != null && currentAmount.signum() != 0) {
            lines.add(context.getString(R.string.amount_input_current, format(currentAmount), unitOfMeasure != null ? unitOfMeasure : "").trim());
        }
        return lines;
    }

    protected void refreshInfo() {
        List<String> lines = infoLines();
        tvInfo.setText(TextUtils.join("\n", lines));
        tvInfo.setVisibility(lines.isEmpty() ? View.GONE : View.VISIBLE);
    }

    protected static String format(BigDecimal value) {
        // toPlainString avoids exponent notation: 100 stripped becomes 1E+2, but it prints as
        // "100".
        return value.stripTrailingZeros().toPlainString();
    }
}
