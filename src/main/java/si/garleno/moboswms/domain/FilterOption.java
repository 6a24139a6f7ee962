/*
 * Holder pairing a display name and int id with the FilterObject kind it applies to and a View;
 * all fields are public and set by the constructor.
 */
package si.garleno.moboswms.domain;

import android.view.View;

public class FilterOption {
    public String name;
    public int idValue;
    public FilterObject filterObject;
    public View parentView;

    public FilterOption(String name, int idValue, FilterObject filterObject, View parentView) {
        this.name = name;
        this.idValue = idValue;
        this.filterObject = filterObject;
        this.parentView = parentView;
    }
}
