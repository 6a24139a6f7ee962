package si.garleno.moboswms.SupportClasses;

import android.content.Context;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.response.ResponsePackageTypes;

/**
 * Choice of a carrier package type for the given number of packages; the suggested type (its Id,
 * or "") starts chosen. OK hands the chosen type's Id to the listener and leaves the dialog open:
 * the caller dismisses it when another dialog follows. Cancel and back run the cancel callback.
 */
public class PackageTypesInput {

    public interface PackageTypeListener {
        void onPackageTypeChosen(int packageTypeId);
    }

    private final AlertDialog dialog;
    private int chosen = -1;

    public PackageTypesInput(List<ResponsePackageTypes> packageTypes, int numberOfPackages, String suggestion, Context context,
                             String title, PackageTypeListener listener, Runnable cancelListener) {
        String[] labels = new String[packageTypes.size()];
        for (int i = 0; i < labels.length; i++) {
            ResponsePackageTypes type = packageTypes.get(i);
            labels[i] = type.DeliveryCarrierPackageTypesCode != null ? type.DeliveryCarrierPackageTypesCode : type.Id;
            if (type.Id != null && type.Id.equals(suggestion)) chosen = i;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.package_types_input_title, title, numberOfPackages))
                .setSingleChoiceItems(labels, chosen, (d, which) -> chosen = which)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (d, which) -> cancelListener.run())
                .setOnCancelListener(d -> cancelListener.run())
                .create();
        // Attached on show, so OK does not close the dialog by itself.
        dialog.setOnShowListener(d -> {
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            ok.setOnClickListener(v -> {
                if (chosen >= 0) listener.onPackageTypeChosen(Integer.parseInt(packageTypes.get(chosen).Id));
            });
        });
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
