package si.garleno.moboswms.SupportClasses;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import si.garleno.moboswms.R;

/**
 * Choice of who pays the consignment: sender (0) or recipient (1). OK hands the choice to the
 * listener, -1 when none was made; Cancel and back run the cancel callback.
 */
public class DeliveryServicesChooseConsignmentPayer {

    public interface PayerListener {
        void onPayerChosen(int payer);
    }

    private final AlertDialog dialog;
    private int payer = -1;

    public DeliveryServicesChooseConsignmentPayer(Context context, PayerListener listener, Runnable cancelListener) {
        String[] payers = {context.getString(R.string.consignment_payer_sender), context.getString(R.string.consignment_payer_recipient)};
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.consignment_payer_title)
                .setSingleChoiceItems(payers, -1, (d, which) -> payer = which)
                .setPositiveButton(R.string.ok, (d, which) -> listener.onPayerChosen(payer))
                .setNegativeButton(R.string.cancel, (d, which) -> cancelListener.run())
                .setOnCancelListener(d -> cancelListener.run())
                .create();
    }

    public void show() {
        dialog.show();
    }
}
