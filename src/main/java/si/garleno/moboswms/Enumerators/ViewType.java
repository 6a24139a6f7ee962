package si.garleno.moboswms.Enumerators;

/**
 * Row kinds of the SSCC and detail lists (the viewType of DocumentPositionDetail and
 * DocumentPositionItemSSCC); 0 is a plain row.
 */
public enum ViewType {
    NONE(0),
    SSCC(1),
    SERIAL(2);

    private final int value;

    ViewType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
