/*
 * Carries an error code and its detail text, and the constructor sets both.
 */
package si.garleno.moboswms.domain.response;

public class ResponseCustomHTTPErrorDetail {
    public String eCode;
    public String eDetail;

    public ResponseCustomHTTPErrorDetail(String eCode, String eDetail){
        this.eCode = eCode;
        this.eDetail = eDetail;
    }
}
