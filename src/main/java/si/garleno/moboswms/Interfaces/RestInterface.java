package si.garleno.moboswms.Interfaces;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import si.garleno.moboswms.domain.request.RequestNfcLogin;
import si.garleno.moboswms.domain.request.RequestNfcPair;
import si.garleno.moboswms.domain.response.ResponseBarcodeParserSetting;
import si.garleno.moboswms.domain.response.ResponseDocumentStatistic;
import si.garleno.moboswms.domain.response.ResponseNote;
import si.garleno.moboswms.domain.response.ResponseWorker;
import si.garleno.moboswms.domain.response.WorkerMenu;

/**
 * The WMS server's calls. Each sits on a path named after its method, under the service root that
 * WebService.createService is given (AndroidCommonApi.svc/, AndroidIssuePickingApi.svc/ ...).
 * A refused call answers an HTTP error whose body is a ResponseCustomHTTPErrorDetail (eCode, eDetail).
 */
public interface RestInterface {

    @GET("getCompanyId")
    Call<String> getCompanyId();

    @GET("checkPin")
    Call<ResponseWorker> checkPin(@Query("pin") String pin);

    @POST("loginNfc")
    Call<ResponseWorker> loginNfc(@Body RequestNfcLogin request);

    @POST("pairNfc")
    Call<ResponseWorker> pairNfc(@Body RequestNfcPair request);

    @GET("getBarcodeParserSettings")
    Call<List<ResponseBarcodeParserSetting>> getBarcodeParserSettings(@Query("id") int id);

    @GET("getGeneralSetting")
    Call<String> getGeneralSetting(@Query("name") String name);

    @GET("getDocumentStatistic")
    Call<ResponseDocumentStatistic> getDocumentStatistic(@Query("id_document_head") int idDocumentHead);

    @GET("getDocumentPositionNote")
    Call<ResponseNote> getDocumentPositionNote(@Query("id_document_position") int idDocumentPosition);

    @GET("getWorkerMenus")
    Call<List<WorkerMenu>> getWorkerMenus(@Query("id_user") int idUser);
}
