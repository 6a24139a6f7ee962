package si.garleno.moboswms.Enumerators;

/**
 * The buttons of an alert made by CommonFunctions.getAlertWithMessage.
 */
public class EnumMessageBoxButtons {
    public enum MessageBoxButtons {
        /** OK, which confirms. */
        OK,
        /** Cancel only. */
        Cancel,
        /** Cancel and Yes, which confirms. */
        CancelYes,
        /** No buttons. */
        None
    }
}
