/*
 * Collects one serial or lot detail for a product in a modal dialog, from typed text or a barcode
 * scan, and passes the trimmed result to a DialogListener. The outer AlertDialog only inflates and
 * binds the layout; the window actually shown is a second AlertDialog built in the constructor and
 * held in mDialog. The constructor saves the scan listener currently registered with
 * BarcodeScanFlow and routes scans into the text field instead, and every confirm or cancel path
 * registers the saved listener again before closing. Dismissal calls the listener given to
 * setOnDismissListener and then drops mDialog, so show and setHeaderView do nothing afterwards.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import si.garleno.moboswms.Interfaces.BarcodeScanInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.domain.response.ResponseProduct;

public class InputDetailDialog extends AlertDialog {

    private ResponseProduct mProduct;
    /**
     * Receives the confirmed detail; when null, confirming just closes the dialog without
     * reporting anything.
     */
    private DialogListener mListener;
    @BindView(R.id.dialog_input_detail_et_detail)
    EditText etDetail;
    /**
     * When true, confirming with an empty field shakes the input and keeps the dialog open instead
     * of reporting null.
     */
    private boolean mRequireInput;
    /**
     * Prefilled into the field when non-empty, in which case no hint is chosen from the product
     * type.
     */
    private String mSerialOrLot;
    private String mHintOverride;
    private Activity mActivity;
    private boolean mAllowManualInput;
    /**
     * Becomes null once dismissed, which turns show and setHeaderView into no-ops.
     */
    private AlertDialog mDialog;
    /**
     * Listener registered again when the dialog closes; if BarcodeScanFlow had none, it is a
     * listener that writes scans into this dialog's field.
     */
    BarcodeScanInterface mPreviousScanInterface;
    private OnDismissListener mDismissListener;

    /**
     * Only stores the listener, because only mDialog is shown; mDialog's dismiss handler invokes
     * it.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Defaults used by the shorter constructors: no hint override, input required, no prefilled
     * value and manual typing allowed.
     */
    public InputDetailDialog(Activity activity,
                             ResponseProduct product,
                             DialogListener dialogListener) {
        this(activity, product, dialogListener, null);
    }

    public InputDetailDialog(Activity activity,
                             ResponseProduct product,
                             DialogListener dialogListener,
                             String hintOverride) {
        this(activity, product, dialogListener, hintOverride, true, "", true);
    }

    public InputDetailDialog(Activity activity,
                             ResponseProduct product,
                             DialogListener dialogListener,
                             boolean requireInput) {
        this(activity, product, dialogListener, null, requireInput, "", true);
    }

    public InputDetailDialog(Activity activity,
                             ResponseProduct product,
                             DialogListener dialogListener,
                             boolean requireInput,
                             String serialOrLot) {
        this(activity, product, dialogListener, null, requireInput, serialOrLot, true);
    }

    public InputDetailDialog(Activity activity,
                             ResponseProduct product,
                             DialogListener dialogListener,
                             String hintOverride,
                             boolean requireInput,
                             String serialOrLot) {
        this(activity, product, dialogListener, hintOverride, requireInput, serialOrLot, true);
    }

    /**
     * Every other constructor delegates here; the view is created first because the builder needs
     * it for mDialog.
     */
    public InputDetailDialog(Activity activity,
                             ResponseProduct product,
                             DialogListener dialogListener,
                             String hintOverride,
                             boolean requireInput,
                             String serialOrLot,
                             boolean allowManualInput) {
        super(activity, true, null);

        mProduct = product;
        mListener = dialogListener;
        mHintOverride = hintOverride;
        mRequireInput = requireInput;
        mSerialOrLot = serialOrLot;
        mActivity = activity;
        mAllowManualInput = allowManualInput;

        View dialogLayout = createView();

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setView(dialogLayout);
        // Null listeners here and real handlers in the show listener let the positive button keep
        // the dialog open on failed validation instead of closing automatically.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        mDialog = builder.create();

        // Read before the last lines of the constructor replace the registered listener with this
        // dialog's own.
        if (BarcodeScanFlow.Companion.getBarcodeScanInterface() == null) {
            mPreviousScanInterface = new BarcodeScanInterface() {
                @Override
                public void onBarcodeScanned(String barcode) {
                    barcodeScannerFired(barcode);
                }
            };
        } else {
            mPreviousScanInterface = BarcodeScanFlow.Companion.getBarcodeScanInterface();
        }

        mDialog.setCanceledOnTouchOutside(false);
        // The buttons can only be fetched once the dialog is shown, so click handlers are attached
        // here.
        mDialog.setOnShowListener(dlgInterface -> {
            Button button = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button cancelButton = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button neutralButton = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            button.setOnClickListener(view -> {
                if (confirmDetailInput(mPreviousScanInterface, activity)) {
                    mDialog.dismiss();
                }
            });

            // Negative and neutral buttons share this handler, which restores the saved scan
            // listener before closing.
            View.OnClickListener onCancel = view -> {
                resetBarcodeListener(mPreviousScanInterface, activity);
                mDialog.dismiss();
            };

            cancelButton.setOnClickListener(onCancel);
            neutralButton.setOnClickListener(onCancel);
        });

        // Back-press cancel also restores the saved listener; outside touches cannot cancel
        // because of the line above.
        mDialog.setOnCancelListener(dlgInterface ->
                resetBarcodeListener(mPreviousScanInterface, activity));

        mDialog.setOnDismissListener(dlgInterface -> {
            if (mDismissListener != null) {
                mDismissListener.onDismiss(mDialog);
            }

            mDialog = null;
        });

        // Clearing first leaves this dialog's handler as the only registered one, so scans fill
        // etDetail while it is open.
        BarcodeScanFlow.clearBarcodeListener();
        BarcodeScanFlow.setBarcodeListener(this::barcodeScannerFired, activity);
    }

    public void setHeaderView(View headerView) {
        if (mDialog != null && headerView != null) {
            mDialog.setCustomTitle(headerView);
        }
    }

    /**
     * Behaves as if the value had been scanned and confirmed; null or empty input is ignored, and
     * if confirmation fails the dialog stays open.
     */
    public void setPredefinedValue(String barcode) {
        if (barcode != null && !barcode.isEmpty()) {
            etDetail.setText(barcode);
            etDetail.setSelection(etDetail.getText().length());

            if (confirmDetailInput(mPreviousScanInterface, mActivity)) {
                mDialog.dismiss();
            }
        }
    }

    private void barcodeScannerFired(String barcode) {
        etDetail.setText(barcode);
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show();
            // The window exists only after show, so the keyboard mode is set afterwards to keep it
            // visible.
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private View createView() {
        LayoutInflater inflater = this.getLayoutInflater();
        ViewGroup vg = findViewById(R.id.dialog_input_detail_ll_root);
        View view = inflater.inflate(R.layout.dialog_input_detail, vg);
        ButterKnife.bind(this, view);

        if (mHintOverride != null && !mHintOverride.isEmpty()) {
            setHint(mHintOverride);
        }

        // When false the field cannot take focus, so its value can only come from a scan or
        // setPredefinedValue.
        if (mAllowManualInput) {
            etDetail.setClickable(true);
            etDetail.setFocusable(true);
        } else {
            etDetail.setClickable(false);
            etDetail.setFocusable(false);
        }

        // Either the Enter key or the IME done action confirms; returning false lets the editor's
        // default handling run as well.
        etDetail.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    || id == EditorInfo.IME_ACTION_DONE) {
                if (confirmDetailInput(mPreviousScanInterface, mActivity)) {
                    mDialog.dismiss();
                }
            }

            return false;
        });

        // Find which hint to display in PL detail input
        if (mProduct != null) {
            // Precedence: prefilled value, then hint override, then product type (2 lot, 3 serial,
            // 4 serial and lot); any other type calls dismiss on the outer dialog.
            if (mSerialOrLot != null && !mSerialOrLot.isEmpty()) {
                etDetail.setText(mSerialOrLot);
            } else if (mHintOverride != null && !mHintOverride.isEmpty()) {
                setHint(mHintOverride);
            } else if (mProduct.id_product_type == 2) {
                setHint(getContext().getString(R.string.dialog_input_detail_hint_lot));
            } else if (mProduct.id_product_type == 3) {
                setHint(getContext().getString(R.string.dialog_input_detail_hint_serial));
            } else if (mProduct.id_product_type == 4) {
                setHint(getContext().getString(R.string.dialog_input_detail_hint_serial_lot));
            } else {
                dismiss();
            }
        }

        return view;
    }

    private void setHint(String hint) {
        if (etDetail != null) {
            etDetail.setHint(hint);
        }
    }

    /**
     * Returns true when the caller should dismiss. Example: "  AB12 " is reported as "AB12"; blank
     * text with mRequireInput false reports null; blank text with it true shakes and returns
     * false. The scan listener is restored before the callback runs, so listener changes made
     * inside the callback are not overwritten.
     */
    private boolean confirmDetailInput(BarcodeScanInterface previousScanInterface,
                                       Activity activity) {
        if (mListener == null) {
            resetBarcodeListener(previousScanInterface, activity);

            return true;
        }

        if (etDetail != null && etDetail.getText() != null &&
                etDetail.getText().toString().trim().length() > 0) {
            resetBarcodeListener(previousScanInterface, activity);
            mListener.onDetailConfirmed(etDetail.getText().toString().trim());

            return true;
        } else if (!mRequireInput) {
            resetBarcodeListener(previousScanInterface, activity);
            mListener.onDetailConfirmed(null);

            return true;
        } else {
            runAnimation();

            return false;
        }
    }

    /**
     * Clearing first leaves previousScanInterface as the only registered listener.
     */
    private void resetBarcodeListener(BarcodeScanInterface previousScanInterface,
                                      Activity activity) {
        BarcodeScanFlow.clearBarcodeListener();
        BarcodeScanFlow.setBarcodeListener(previousScanInterface, activity);
    }

    /**
     * Resetting the animation and clearing the view's current one lets repeated failures restart
     * the shake from the beginning.
     */
    private void runAnimation() {
        Animation a = AnimationUtils.loadAnimation(mActivity, R.anim.shake);

        a.reset();
        etDetail.clearAnimation();
        etDetail.startAnimation(a);
    }

    public interface DialogListener {
        void onDetailConfirmed(String detail);
    }
}
