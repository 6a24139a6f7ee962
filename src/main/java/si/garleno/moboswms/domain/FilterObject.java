package si.garleno.moboswms.Domain;

/**
 * Kind of value a FilterOption filters by.
 */
public enum FilterObject {
    LOCATION,
    PRODUCT,
    SERIAL,
    STATE_OF_DETAIL,
    CHANGED_STATUS
    ;
}
