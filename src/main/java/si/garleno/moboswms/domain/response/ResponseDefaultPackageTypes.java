package si.garleno.moboswms.domain.response;

/**
 * Default package type ids per destination and package count; null or 0 means none.
 */
public class ResponseDefaultPackageTypes {
    public Integer DomesticSingle;
    public Integer DomesticMultiple;
    public Integer InternationalSingle;
    public Integer InternationalMultiple;
}
