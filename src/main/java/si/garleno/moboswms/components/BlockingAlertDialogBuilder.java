package si.garleno.moboswms.components;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * An AlertDialog builder whose dialog cannot be cancelled with back or a touch outside: it closes
 * only through one of its buttons.
 */
public class BlockingAlertDialogBuilder extends AlertDialog.Builder {

    private BlockingAlertDialogBuilder(Context context) {
        super(context);
        setCancelable(false);
    }

    public static BlockingAlertDialogBuilder with(Context context) {
        return new BlockingAlertDialogBuilder(context);
    }
}
