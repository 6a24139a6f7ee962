package si.garleno.moboswms.domain;

import android.view.View;

/**
 * Keeps a view from taking a second click before the first one is handled.
 */
public class ClickUtils {
    private static final long CLICK_INTERVAL_MS = 1000;

    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), CLICK_INTERVAL_MS);
    }
}
