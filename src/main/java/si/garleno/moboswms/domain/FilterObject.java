/*
 * Five constants naming what a FilterOption filters on, held in its filterObject field.
 */
package si.garleno.moboswms.domain;

public enum FilterObject {
    LOCATION,
    PRODUCT,
    SERIAL,
    STATE_OF_DETAIL,
    CHANGED_STATUS
    ;
}
