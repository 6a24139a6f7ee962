/*
 * Sorts document, picking and view-line position lists in place by product code or name, and lets
 * the user choose the mode in a dialog. fetchSortSetting copies a general setting into a local
 * flag; while that flag is false getSortMode reports SORT_NONE whatever mode was saved, so callers
 * fetch the setting, read the mode and pass it to a sort method. Strings are compared with Slovene
 * primary-strength collation and null values sort last.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.text.Collator;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponsePickingPosition;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

public final class PositionSortHelper
{
    /**
     * These values double as the dialog item indexes 0 to 2, so the item order in showSortDialog
     * must match.
     */
    public static final int SORT_NONE = 0;
    public static final int SORT_CODE_ASC = 1;
    public static final int SORT_NAME_ASC = 2;

    private static final String PREF_SORT_MODE = "position_sort_mode";

    /**
     * PRIMARY strength ignores case differences, so "abc" and "ABC" compare as equal.
     */
    private static final Collator COLLATOR = Collator.getInstance(new Locale("sl"));
    static
    {
        COLLATOR.setStrength(Collator.PRIMARY);
    }

    private PositionSortHelper() { }

    // ---- preference (local; default none). Global enable = general setting "show_position_activities_sort" ----

    public static int getSortMode(Context context)
    {
        if (!isSortButtonVisible(context))
            return SORT_NONE; // feature off globally -> never sort

        Integer mode = CommonFunctions.getIntPreference(context, PREF_SORT_MODE);
        // A missing preference or any stored value other than 1 or 2 falls back to SORT_NONE.
        return (mode != null && (mode == SORT_CODE_ASC || mode == SORT_NAME_ASC)) ? mode : SORT_NONE;
    }

    public static void setSortMode(Context context, int mode)
    {
        CommonFunctions.setIntPreference(context, PREF_SORT_MODE, mode);
    }

    public static boolean isSortButtonVisible(Context context)
    {
        // Local preference mirrored from the general setting; visible only when enabled.
        return CommonFunctions.getBooleanPreference(context, PREF_ENABLED);
    }

    private static final String PREF_ENABLED = "position_sort_enabled";

    public static void fetchSortSetting(android.app.Activity activity)
    {
        // General setting "show_position_activities_sort" gates the feature; cache it
        // locally. Failures are ignored (existing local preference keeps its current value).
        try
        {
            String v = CommonFunctions.getGeneralSetting("show_position_activities_sort", activity);
            // Only the exact text "True" enables the feature; "true" or null turns it off, and an
            // exception leaves the previous flag as it was.
            CommonFunctions.setBooleanPreference(activity, PREF_ENABLED, "True".equals(v));
        }
        catch (Exception ignored) { }
    }

    // ---- dialog ----

    public interface OnSortSelected { void onSortSelected(int mode); }

    public static void showSortDialog(final Activity activity, int currentMode, final OnSortSelected listener)
    {
        String[] items = new String[] {
                activity.getString(R.string.position_sort_none),
                activity.getString(R.string.position_sort_code_asc),
                activity.getString(R.string.position_sort_name_asc) };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.position_sort_title)
                .setSingleChoiceItems(items, currentMode, (dialog, which) ->
                {
                    setSortMode(activity, which);
                    dialog.dismiss();
                    if (listener != null) listener.onSortSelected(which);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // ---- comparators (null-safe; nulls sort last; Slovene collation) ----

    private static int compareStrings(String a, String b)
    {
        // Two nulls are equal, and a null sorts after any string.
        if (a == null && b == null) return 0;
        if (a == null) return 1;
        if (b == null) return -1;
        return COLLATOR.compare(a, b);
    }

    public static void sortDocumentPositions(List<ResponseDocumentPosition> list, int mode)
    {
        if (list == null || list.isEmpty() || mode == SORT_NONE) return;
        // Collections.sort is stable, so positions with equal names or codes keep their previous
        // order.
        Collections.sort(list, mode == SORT_NAME_ASC
                ? (a, b) -> compareStrings(a.product_name, b.product_name)
                : (a, b) -> compareStrings(a.product_code, b.product_code));
    }

    public static void sortPickingPositions(List<ResponsePickingPosition> list, int mode)
    {
        if (list == null || list.isEmpty() || mode == SORT_NONE) return;
        Collections.sort(list, mode == SORT_NAME_ASC
                ? (a, b) -> compareStrings(a.product_name, b.product_name)
                : (a, b) -> compareStrings(a.product_code, b.product_code));
    }

    public static void sortViewLines(List<DocumentPositionViewLine> list, int mode)
    {
        if (list == null || list.isEmpty() || mode == SORT_NONE) return;
        Collections.sort(list, mode == SORT_NAME_ASC
                ? (a, b) -> compareStrings(a.getProduct_Name(), b.getProduct_Name())
                : (a, b) -> compareStrings(a.getProduct_Code(), b.getProduct_Code()));
    }
}
