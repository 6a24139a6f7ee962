/*
 * Wraps one Integer result, which may be null.
 */
package si.garleno.moboswms.domain.response;

public class ResponseInteger {
    public Integer intVal;
}
