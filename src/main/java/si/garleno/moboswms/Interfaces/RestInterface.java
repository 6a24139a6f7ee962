package si.garleno.moboswms.Interfaces;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import si.garleno.moboswms.domain.request.RequestConsignmentPayer;
import si.garleno.moboswms.domain.request.RequestCreateSscc;
import si.garleno.moboswms.domain.request.RequestDocumentDeliveryServices;
import si.garleno.moboswms.domain.request.RequestDocumentHead;
import si.garleno.moboswms.domain.request.RequestDocumentHeadList;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.request.RequestDocumentPositionDetailIds;
import si.garleno.moboswms.domain.request.RequestIssueSscc;
import si.garleno.moboswms.domain.request.RequestNfcLogin;
import si.garleno.moboswms.domain.request.RequestNfcPair;
import si.garleno.moboswms.domain.request.RequestPrintLabelList;
import si.garleno.moboswms.domain.request.RequestPickingPositionPlaceholder;
import si.garleno.moboswms.domain.request.RequestProofOfDelivery;
import si.garleno.moboswms.domain.request.RequestQuickScan;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.request.RequestSsccResult;
import si.garleno.moboswms.domain.request.RequestStockTransfer;
import si.garleno.moboswms.domain.request.RequestStockTransferIds;
import si.garleno.moboswms.domain.request.RequestStockTransferMoveData;
import si.garleno.moboswms.domain.response.ResponseAdditionalServices;
import si.garleno.moboswms.domain.response.ResponseAutomaticallyConfirmDocumentRefactored;
import si.garleno.moboswms.domain.response.ResponseBarcodeParserSetting;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseCargoListProductOvership;
import si.garleno.moboswms.domain.response.ResponseDefaultPackageTypes;
import si.garleno.moboswms.domain.response.ResponseDeliveryWorker;
import si.garleno.moboswms.domain.response.ResponseDeliveryMethod;
import si.garleno.moboswms.domain.response.ResponseDocumentAddInfo;
import si.garleno.moboswms.domain.response.ResponseDocumentErpSetting;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentHeadList;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetailList;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseDocumentSettingList;
import si.garleno.moboswms.domain.response.ResponseDocumentStatistic;
import si.garleno.moboswms.domain.response.ResponseHeadNote;
import si.garleno.moboswms.domain.response.ResponseInteger;
import si.garleno.moboswms.domain.response.ResponseIssueSscc;
import si.garleno.moboswms.domain.response.ResponseIssueSsccJob;
import si.garleno.moboswms.domain.response.ResponseIssueSsccJobStatus;
import si.garleno.moboswms.domain.response.ResponseNote;
import si.garleno.moboswms.domain.response.ResponsePackageTypes;
import si.garleno.moboswms.domain.response.ResponsePickingDocumentList;
import si.garleno.moboswms.domain.response.ResponseRoutePlan;
import si.garleno.moboswms.domain.response.ResponsePickingPositionList;
import si.garleno.moboswms.domain.response.ResponsePrintLabel;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import si.garleno.moboswms.domain.response.ResponseQuickScan;
import si.garleno.moboswms.domain.response.ResponseRoutePlanForWorker;
import si.garleno.moboswms.domain.response.ResponseSerial;
import si.garleno.moboswms.domain.response.ResponseSsccData;
import si.garleno.moboswms.domain.response.ResponseStock;
import si.garleno.moboswms.domain.response.ResponseStockAllSerials;
import si.garleno.moboswms.domain.response.ResponseStockTransfer;
import si.garleno.moboswms.domain.response.ResponseStockTransferDeleteResult;
import si.garleno.moboswms.domain.response.ResponseStockTransferList;
import si.garleno.moboswms.domain.response.ResponseTruck;
import si.garleno.moboswms.domain.response.ResponseWorker;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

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

    @GET("getDocumentPositionNote")
    Call<ResponseNote> getDocumentPositionNote(@Query("id_document_position") int idDocumentPosition);

    @GET("getWorkerMenus")
    Call<List<WorkerMenu>> getWorkerMenus(@Query("id_user") int idUser);

    // document lists and heads

    @POST("getDocumentHeadList")
    Call<ResponseDocumentHeadList> getDocumentHeadList(@Body RequestDocumentHeadList request);

    @GET("getDocumentHead")
    Call<ResponseDocumentHead> getDocumentHead(@Query("id_document_head") int id_document_head);

    @GET("getPickingDocumentList")
    Call<ResponsePickingDocumentList> getPickingDocumentList(@Query("offset") int offset, @Query("limit") int limit, @QueryMap Map<String, String> filter);

    @GET("getClosedDocuments")
    Call<ResponsePickingDocumentList> getClosedDocuments(@Query("offset") int offset, @Query("limit") int limit, @QueryMap Map<String, String> filter);

    @GET("getDocumentListForProofOfDelivery")
    Call<ResponsePickingDocumentList> getDocumentListForProofOfDelivery(@Query("offset") int offset, @Query("limit") int limit, @QueryMap Map<String, String> filter);

    @GET("getPickingDocumentListForRoutePlan")
    Call<ResponsePickingDocumentList> getPickingDocumentListForRoutePlan(@Query("offset") int offset, @Query("limit") int limit, @Query("id_route_plan") int id_route_plan, @Query("letters") String letters);

    @GET("getRoutePlanList")
    Call<List<ResponseRoutePlan>> getRoutePlanList();

    @GET("getPickingDocumentListInformation")
    Call<ResponsePickingDocumentList> getPickingDocumentListInformation(@Query("id_document_head") int id_document_head);

    @GET("getDocumentType")
    Call<Integer> getDocumentType(@Query("id_document_head") int id_document_head);

    @GET("getDocumentSettings")
    Call<ResponseDocumentSettingList> getDocumentSettings(@Query("document_erp_setting_id") int document_erp_setting_id);

    @GET("getPickingDocumentErpSettingList")
    Call<List<ResponseDocumentErpSetting>> getPickingDocumentErpSettingList(@Query("document_erp_setting_id") int document_erp_setting_id);

    @GET("checkIfWorkerHasDocumentErpSetting")
    Call<ResponseBoolean> checkIfWorkerHasDocumentErpSetting(@Query("id_user") int id_user, @Query("document_erp_setting_id") int document_erp_setting_id);

    @GET("getDocumentStatistic")
    Call<ResponseDocumentStatistic> getDocumentStatistic(@Query("id_document_head") int id_document_head);

    @GET("getDocumentAddInfo")
    Call<ResponseDocumentAddInfo> getDocumentAddInfo(@Query("id_user") int id_user, @Query("id_worker_menu") int id_worker_menu);

    /** Creates a document for the order (picking head) and links the order to it. */
    @POST("createDocumentHead")
    Call<ResponseDocumentHead> createDocumentHead(@Body RequestDocumentHead request, @Query("id_picking_head") int id_picking_head);

    @GET("getDocumentNote")
    Call<ResponseHeadNote> getDocumentNote(@Query("id_document_head") int id_document_head, @Query("id_user") int id_user);

    @GET("GetDocumentNotePopup")
    Call<ResponseNote> GetDocumentNotePopup(@Query("id_document_head") String id_document_head);

    @GET("GetDocumentInternalNotePopup")
    Call<ResponseNote> GetDocumentInternalNotePopup(@Query("id_document_head") String id_document_head);

    @GET("checkIfRefund")
    Call<ResponseBoolean> checkIfRefund(@Query("id_document_head") int id_document_head);

    @GET("updateDocumentHeadLink")
    Call<ResponseBoolean> updateDocumentHeadLink(@Query("id_document_head") int id_document_head, @Query("id_picking_head") int id_picking_head, @Query("link") boolean link);

    @GET("isUnlinkingOfDocumentAllowed")
    Call<ResponseBoolean> isUnlinkingOfDocumentAllowed(@Query("id_document_head") int id_document_head, @Query("id_picking_head") int id_picking_head);

    @GET("getPickingCargolistOvership")
    Call<ResponseCargoListProductOvership> getPickingCargolistOvership(@Query("id_picking_head") int id_picking_head);

    @GET("checkIfDocumentOneHundredPercentFilled")
    Call<ResponseBoolean> checkIfDocumentOneHundredPercentFilled(@Query("id_document_head") int id_document_head, @Query("package_date") String package_date);

    @GET("isDocumentExactlyProcessed")
    Call<ResponseBoolean> isDocumentExactlyProcessed(@Query("id_document_head") int id_document_head);

    @GET("automaticallyConfirmDocumentHeadRefactored")
    Call<ResponseAutomaticallyConfirmDocumentRefactored> automaticallyConfirmDocumentHeadRefactored(@Query("id_document_head") int id_document_head, @Query("document_erp_setting_id") Integer document_erp_setting_id, @Query("id_status") int id_status, @Query("show_messages") boolean show_messages);

    @GET("automaticallyConfirmDocumentPositionRefactored")
    Call<ResponseAutomaticallyConfirmDocumentRefactored> automaticallyConfirmDocumentPositionRefactored(@Query("id_document_head") int id_document_head, @Query("document_erp_setting_id") Integer document_erp_setting_id, @Query("id_status") int id_status, @Query("id_order_position") Integer id_order_position, @Query("id_location_from") int id_location_from);

    @GET("setNumberOfPackagesOnDocumentHead")
    Call<ResponseBoolean> setNumberOfPackagesOnDocumentHead(@Query("id_document_head") int id_document_head, @Query("number_of_packages") int number_of_packages, @Query("id_user") int id_user);

    @GET("closeDocumentHead")
    Call<ResponseBoolean> closeDocumentHead(@Query("id_user") int id_user, @Query("id_document_head") int id_document_head, @Query("number_of_packages") Integer number_of_packages);

    @GET("confirmPickingHead")
    Call<ResponseBoolean> confirmPickingHead(@Query("id_user") int id_user, @Query("id_picking_head") int id_picking_head);

    // positions and details

    @GET("getReceivePickingDocumentPositionList")
    Call<ResponseDocumentPositionList> getReceivePickingDocumentPositionList(@Query("id_document_head") int id_document_head, @Query("with_details") boolean with_details, @Query("quick_mode") boolean quick_mode, @Query("id_product") Integer id_product);

    @GET("getPickingDocumentPositionActivityHistoryList")
    Call<ResponseDocumentPositionList> getPickingDocumentPositionActivityHistoryList(@Query("id_document_head") int id_document_head, @Query("with_details") boolean with_details, @Query("id_product") Integer id_product);

    @GET("getIssuePickingDocumentPositionList")
    Call<ResponseDocumentPositionList> getIssuePickingDocumentPositionList(@Query("id_document_head") int id_document_head, @Query("with_details") boolean with_details, @Query("id_product") Integer id_product, @Query("package_date") String package_date);

    @GET("getPickingIssueDocumentPositionListRefactored")
    Call<List<DocumentPositionViewLine>> getPickingIssueDocumentPositionListRefactored(@Query("id_document_head") int id_document_head, @Query("id_product") Integer id_product, @Query("package_date") String package_date);

    @GET("getDocumentPositionListByProductId")
    Call<ResponseDocumentPositionList> getDocumentPositionListByProductId(@Query("id_document_head") int id_document_head, @Query("id_product") Integer id_product);

    @GET("getDocumentPositionListActivityHistoryByProductId")
    Call<ResponseDocumentPositionList> getDocumentPositionListActivityHistoryByProductId(@Query("id_document_head") int id_document_head, @Query("id_product") Integer id_product);

    @GET("getOrderPositionListByProductId")
    Call<ResponsePickingPositionList> getOrderPositionListByProductId(@Query("id_picking_head") int id_picking_head, @Query("id_product") Integer id_product);

    @GET("getNavigatedPickingDocumentPosition")
    Call<ResponseDocumentPosition> getNavigatedPickingDocumentPosition(@Query("id_document_head") int id_document_head, @Query("id_document_position") int id_document_position, @Query("move_by") int move_by, @Query("id_user") int id_user);

    @GET("getNavigatedIssuePickingDocumentPositionRefactored")
    Call<DocumentPositionViewLine> getNavigatedIssuePickingDocumentPositionRefactored(@Query("id_document_head") int id_document_head, @Query("id_location_from") int id_location_from, @Query("id_product") int id_product, @Query("id_order_position") int id_order_position, @Query("id_document_position") int id_document_position, @Query("move_by") int move_by, @Query("id_user") int id_user, @Query("package_date") String package_date);

    @GET("getPlaceholderDocumentPositionIdIssue")
    Call<ResponseInteger> getPlaceholderDocumentPositionIdIssue(@Query("id_document_head") int id_document_head, @Query("id_picking_position") int id_picking_position, @Query("without_picking") boolean without_picking, @Query("id_user") int id_user);

    @POST("getPlaceholderDocumentPositionIdIssueRefactored")
    Call<DocumentPositionViewLine> getPlaceholderDocumentPositionIdIssueRefactored(@Body RequestPickingPositionPlaceholder request);

    @GET("getPickingReceiveDocumentPositionDetailList")
    Call<ResponseDocumentPositionDetailList> getPickingReceiveDocumentPositionDetailList(@Query("id_document_position") Integer id_document_position, @Query("id_location") int id_location);

    @GET("getDocumentPositionDetailListWithLocation")
    Call<ResponseDocumentPositionDetailList> getDocumentPositionDetailListWithLocation(@Query("id_document_position") Integer id_document_position, @Query("id_location") Integer id_location);

    @POST("createNewDocumentPosition")
    Call<ResponseDocumentPositionDetail> createNewDocumentPosition(@Body RequestDocumentPosition request);

    @POST("deletePickingPositionDetails")
    Call<ResponseDocumentPositionDetail> deletePickingPositionDetails(@Body RequestDocumentPositionDetailIds request);

    @POST("updateProductSerialInformation")
    Call<ResponseBoolean> updateProductSerialInformation(@Body RequestDocumentPosition request);

    @GET("SetLotNoteOnPositionDetail")
    Call<ResponseBoolean> SetLotNoteOnPositionDetail(@Query("document_erp_setting_id") Integer document_erp_setting_id, @Query("id_document_position_detail") Integer id_document_position_detail);

    @GET("SetLotDateNoteOnPositionDetail")
    Call<ResponseBoolean> SetLotDateNoteOnPositionDetail(@Query("document_erp_setting_id") Integer document_erp_setting_id, @Query("id_document_position_detail") Integer id_document_position_detail);

    @POST("autoCompleteIssuePickingDocument")
    Call<Boolean> autoCompleteIssuePickingDocument(@Body ResponseDocumentPositionList positions, @Query("id_document_head") int id_document_head);

    // products, serials, stock, quick scan

    @GET("getProductsByFilterQuery")
    Call<ResponseProductList> getProductsByFilterQuery(@Query("filter_query") String filter_query);

    @GET("getProductSerial")
    Call<ResponseProductSerial> getProductSerial(@Query("id_product") int id_product, @Query("serial") String serial);

    @GET("checkIfOnlyOneLotOrSerialOnLocation")
    Call<ResponseSerial> checkIfOnlyOneLotOrSerialOnLocation(@Query("id_location") int id_location, @Query("id_product") int id_product);

    @GET("getStockData")
    Call<ResponseStock> getStockData(@Query("id_product") int id_product, @Query("id_location") int id_location, @Query("serial") String serial, @Query("id_document_head") int id_document_head);

    @GET("getStockData")
    Call<ResponseStock> getStockData(@Query("id_product") int id_product, @Query("id_location") int id_location, @Query("serial") String serial, @Query("id_document_head") int id_document_head, @Query("sscc_code") String sscc_code);

    @GET("getStockDataAllSerials")
    Call<List<ResponseStockAllSerials>> getStockDataAllSerials(@Query("id_product") int id_product, @Query("id_location") Integer id_location, @Query("id_document_head") int id_document_head);

    @GET("getQuickScanStock")
    Call<ResponseQuickScan> getQuickScanStock(@Query("id_product") int id_product, @Query("id_location") int id_location, @Query("id_quick_mode_location") Integer id_quick_mode_location, @Query("serial") String serial);

    @POST("processQuickScan")
    Call<ResponseQuickScan> processQuickScan(@Body RequestQuickScan request);

    @POST("processOrderQuickScan")
    Call<ResponseQuickScan> processOrderQuickScan(@Body RequestQuickScan request);

    // labels

    @GET("getPrintedLabels")
    Call<List<ResponsePrintLabel>> getPrintedLabels(@Query("id_document_head") int id_document_head, @Query("id_product") Integer id_product);

    @POST("printLabels")
    Call<List<ResponsePrintLabel>> printLabels(@Body RequestPrintLabelList request);

    @POST("printSsccLabels")
    Call<List<ResponsePrintLabel>> printSsccLabels(@Body RequestPrintLabelList request);

    // SSCC

    @GET("getSsccList")
    Call<List<RequestSsccData>> getSsccList(@Query("id_document_head") int id_document_head, @Query("id_document_position") Integer id_document_position, @Query("id_document_position_detail") Integer id_document_position_detail, @Query("only_editable") boolean only_editable);

    @GET("getSSCCUnassignedDetails")
    Call<List<ResponseDocumentPositionDetail>> getSSCCUnassignedDetails(@Query("id_document_head") int id_document_head);

    @GET("requestSsccDetails")
    Call<List<ResponseSsccData>> requestSsccDetails(@Query("sscc_code") String sscc_code);

    @GET("getSsccProductIdsOnLocation")
    Call<List<Integer>> getSsccProductIdsOnLocation(@Query("sscc_code") String sscc_code, @Query("id_location") int id_location);

    @GET("updateSsccStatus")
    Call<ResponseBoolean> updateSsccStatus(@Query("id_sscc") int id_sscc, @Query("id_status") int id_status, @Query("editable") boolean editable, @Query("breakdown") boolean breakdown, @Query("id_document_head") int id_document_head, @Query("id_document_type") Integer id_document_type);

    @POST("createSsccOnIssue")
    Call<ResponseBoolean> createSsccOnIssue(@Body RequestCreateSscc request);

    @POST("createSsccFromReceive")
    Call<RequestSsccResult> createSsccFromReceive(@Body RequestCreateSscc request);

    @POST("issueSscc")
    Call<ResponseIssueSscc> issueSscc(@Body RequestIssueSscc request);

    @POST("issueSsccJob")
    Call<ResponseIssueSsccJob> issueSsccJob(@Body RequestIssueSscc request);

    @GET("getIssueSsccJobStatus")
    Call<ResponseIssueSsccJobStatus> getIssueSsccJobStatus(@Query("job_id") String job_id);

    // delivery: carriers, packages, services

    @GET("getAvailableDeliveryMethods")
    Call<List<ResponseDeliveryMethod>> getAvailableDeliveryMethods(@Query("id_document_head") int id_document_head, @Query("document_erp_setting_id") Integer document_erp_setting_id, @Query("location_from_id") int location_from_id, @Query("location_to_id") int location_to_id);

    @GET("getDeliveryCarrierId")
    Call<Integer> getDeliveryCarrierId(@Query("id_document_head") int id_document_head);

    @GET("getCashOnDelivery")
    Call<Boolean> getCashOnDelivery(@Query("id_document_head") int id_document_head);

    @GET("getConsignmentPayerSetting")
    Call<Integer> getConsignmentPayerSetting(@Query("id_document_head") int id_document_head);

    @GET("getUpnDefaultSetting")
    Call<Integer> getUpnDefaultSetting(@Query("id_document_head") int id_document_head);

    @GET("getPackageTypes")
    Call<List<ResponsePackageTypes>> getPackageTypes(@Query("id_document_head") int id_document_head);

    @GET("getDefaultPackageTypes")
    Call<ResponseDefaultPackageTypes> getDefaultPackageTypes(@Query("id_document_head") int id_document_head, @Query("delivery_carrier_id") int delivery_carrier_id);

    @GET("getDeliveryServices")
    Call<List<ResponseAdditionalServices>> getDeliveryServices(@Query("id_document_head") int id_document_head);

    @GET("getCheckedDeliveryServices")
    Call<RequestDocumentDeliveryServices> getCheckedDeliveryServices(@Query("id_document_head") int id_document_head);

    @GET("getSupportedServices")
    Call<List<String>> getSupportedServices(@Query("id_package_type") int id_package_type, @Query("delivery_carrier_id") int delivery_carrier_id);

    @GET("getDocumentCourierPackageNumber")
    Call<String> getDocumentCourierPackageNumber(@Query("id_document_head") int id_document_head);

    @POST("setPackageType")
    Call<ResponseBoolean> setPackageType(@Body RequestDocumentDeliveryServices request);

    @POST("updateDocumentDeliveryServices")
    Call<ResponseBoolean> updateDocumentDeliveryServices(@Body RequestDocumentDeliveryServices request);

    @POST("updateConsignmentPayer")
    Call<ResponseBoolean> updateConsignmentPayer(@Body RequestConsignmentPayer request);

    // stock transfer: a worker's pending transfers, taken from a location and put down on another

    @GET("getStockTransferList")
    Call<ResponseStockTransferList> getStockTransferList(@Query("id_worker") int id_worker, @Query("id_product") int id_product);

    @POST("addStockTransfer")
    Call<ResponseStockTransfer> addStockTransfer(@Body RequestStockTransfer request);

    @POST("deleteStockTransfers")
    Call<ResponseStockTransferDeleteResult> deleteStockTransfers(@Body RequestStockTransferIds request);

    @POST("moveStockTransfers")
    Call<ResponseBoolean> moveStockTransfers(@Body RequestStockTransferMoveData request);

    // proof of delivery: the delivery sync (domain.SyncManager)

    @GET("getTrucks")
    Call<List<ResponseTruck>> getTrucks(@Query("event") int event, @Query("device_name") String deviceName);

    @GET("getDeliveryWorkers")
    Call<List<ResponseDeliveryWorker>> getDeliveryWorkers(@Query("event") int event, @Query("device_name") String deviceName);

    @GET("getRoutePlansForWorker")
    Call<List<ResponseRoutePlanForWorker>> getRoutePlansForWorker(@Query("id_worker") String idWorker, @Query("event") int event, @Query("device_name") String deviceName);

    @POST("uploadProofOfDelivery")
    Call<ResponseBoolean> uploadProofOfDelivery(@Body RequestProofOfDelivery request);
}
