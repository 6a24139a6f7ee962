package si.garleno.moboswms.Interfaces;

/**
 * Called when a button (or a row of a list) of an alert made by CommonFunctions.getAlertWithMessage is chosen.
 */
public interface AlertDialogMessageInterface {
    void onAlertDialogMessageClick(String message);
}
