package si.garleno.moboswms.Enumerators;

/**
 * Looks of the location and product fields of the position screens.
 */
public class EnumStyles {
    public enum PositionDetailsCommonStyle {
        Default,
        Focused,
        AwaitingConfirmation,
        InputAccepted,
        InputRejected
    }
}
