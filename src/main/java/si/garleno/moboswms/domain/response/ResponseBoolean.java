package si.garleno.moboswms.Domain.Response;

/**
 * Wraps a single boolean result; the field defaults to false.
 */
public class ResponseBoolean {
    public boolean boolVal;
}
