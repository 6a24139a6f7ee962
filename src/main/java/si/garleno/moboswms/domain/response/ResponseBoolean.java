/*
 * Wraps a single boolean so that it can be returned as a response object.
 */
package si.garleno.moboswms.domain.response;

public class ResponseBoolean {
    public boolean boolVal;
}
