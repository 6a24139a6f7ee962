/*
 * Wraps the server's countries in one named list field.
 */
package si.garleno.moboswms.domain.response;

import java.util.List;

public class ResponseCountriesList {
    public List<ResponseCountries> responseCountriesList;
}
