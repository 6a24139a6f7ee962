package si.garleno.moboswms.domain.response;

/**
 * A country as the server lists it; Session only stores the list.
 */
public class ResponseCountries {
}
