package si.garleno.moboswms.SupportClasses;

/**
 * Constants and switches shared by the screens.
 */
public class IFC {
    /**
     * Scanned barcodes (keyboard wedge, scanner broadcasts, the Intermec reader) reach the screens only while true.
     */
    public static boolean scanDispatchHookEnabled = true;
}
