/*
 * Declares the Retrofit calls for the server's master data. Retrofit builds the implementation
 * from these annotations, and each method returns a Call that does nothing until the caller runs
 * execute() or enqueue(). Each argument becomes a URL query parameter, and Retrofit URL-encodes
 * its value. A boxed argument that is null is left out of the URL, but a primitive int or boolean
 * is always sent.
 */
package si.garleno.moboswms.Interfaces;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseLocationList;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductInfo;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import si.garleno.moboswms.domain.response.ResponseSscc;
import si.garleno.moboswms.domain.response.ResponseStockForProductList;
import si.garleno.moboswms.domain.response.ResponseStockOverviewList;

/**
 * The WMS server's master data calls (locations, products, stock, SSCC search), under AndroidCommonApi.svc/,
 * each on a path named after its method.
 */
public interface RestMasterInterface {

    /**
     * All five parameters are boxed, so any of them can be omitted. For example, passing only a
     * barcode gives getLocation?barcode=..., with the other four names absent.
     */
    @GET("getLocation")
    Call<ResponseLocation> getLocation(@Query("id_location_root") Integer id_location_root, @Query("barcode") String barcode, @Query("id_location") Integer id_location, @Query("wifi_rssi") Integer wifi_rssi, @Query("id_document_head") Integer id_document_head);

    @GET("checkIfProductOrLocation")
    Call<ResponseProductOrLocation> checkIfProductOrLocation(@Query("code") String code);

    /**
     * This adds a document head and a location to the plain code check. Either one is dropped from
     * the URL when null.
     */
    @GET("checkIfProductOrLocationForDocument")
    Call<ResponseProductOrLocation> checkIfProductOrLocationForDocument(@Query("code") String code, @Query("id_document_head") Integer id_document_head, @Query("id_location") Integer id_location);

    /**
     * Unlike getProductsAllowEmpty, this also takes a document head and try_high. Both are boxed
     * and sent only when non-null.
     */
    @GET("getProducts")
    Call<ResponseProductList> getProducts(@Query("id_product") Integer id_product, @Query("id_location_root") Integer id_location_root, @Query("barcode") String barcode, @Query("id_document_head") Integer id_document_head, @Query("try_high") Integer try_high);

    @GET("getProductsAllowEmpty")
    Call<ResponseProductList> getProductsAllowEmpty(@Query("id_product") Integer id_product, @Query("id_location_root") Integer id_location_root, @Query("barcode") String barcode);

    /**
     * The offset, limit and both flags are primitives, so they are always sent. A false flag goes
     * out as packaging_only=false rather than being left off.
     */
    @GET("getProductList")
    Call<ResponseProductList> getProductList(@Query("offset") int offset, @Query("limit") int limit, @Query("search") String search, @Query("location_barcode") String location_barcode, @Query("warehouse_id") Integer warehouse_id, @Query("service_items_only") boolean service_items_only, @Query("customer_id") Integer customer_id, @Query("packaging_only") boolean packaging_only);

    /**
     * id_document_head is an int and is always sent, even when the caller has no document.
     * warehouse_id, search and the zone are dropped when null.
     */
    @GET("getLocationList")
    Call<ResponseLocationList> getLocationList(@Query("offset") int offset, @Query("limit") int limit, @Query("warehouse_id") Integer warehouse_id, @Query("search") String search, @Query("id_document_head") int id_document_head, @Query("id_location_zone") Integer id_location_zone);

    @GET("getProductInfo")
    Call<ResponseProductInfo> getProductInfo(@Query("id_product") int id_product);

    @GET("getProductSerialDueDate")
    Call<ResponseProductSerial> getProductSerialDueDate(@Query("id_product") int id_product, @Query("serial") String serial);

    /**
     * The body is serialized by the converter of the Retrofit instance that creates this
     * interface. The same type is used for both the request and the reply.
     */
    @POST("updateProduct")
    Call<ResponseProduct> updateProduct(@Body ResponseProduct product);

    /**
     * This is a GET, so both the product id and the new barcode travel in the query string.
     */
    @GET("addProductBarcode")
    Call<ResponseBoolean> addProductBarcode(@Query("id_product") int id_product, @Query("barcode") String barcode);

    /**
     * Each map entry becomes one query parameter. Retrofit rejects a null key or value in a
     * QueryMap when the call is built.
     */
    @GET("getProductStockScanHelper")
    Call<ResponseStockForProductList> getProductStockScanHelper(@QueryMap Map<String, String> filter);

    /**
     * id_product and id_document_type are ints and are always sent. The boxed ids and the serial
     * strings are dropped when null.
     */
    @GET("getStockOverview")
    Call<ResponseStockOverviewList> getStockOverview(@Query("offset") int offset, @Query("limit") int limit, @Query("id_warehouse") Integer id_warehouse, @Query("location_barcode") String location_barcode, @Query("id_product") int id_product, @Query("customer_id") Integer customer_id, @Query("id_document_type") int id_document_type, @Query("serial_lot") String serial_lot, @Query("serial") String serial, @Query("id_document_head") Integer id_document_head);

    /**
     * Each map value is turned into a string, by default through toString(). The reply is read as
     * a bare list, not wrapped in a Response type.
     */
    @GET("getSsccSearchList")
    Call<List<ResponseSscc>> getSsccSearchList(@Query("offset") int offset, @Query("limit") int limit, @QueryMap Map<String, Object> filter);

    /**
     * The reply is a bare Boolean rather than a ResponseBoolean.
     */
    @GET("triggerExternalDevices")
    Call<Boolean> triggerExternalDevices(@Query("id_location") Integer id_location, @Query("worker_menu_id") Integer worker_menu_id, @Query("pricer_search_tag") String pricer_search_tag, @Query("pricer_flash") Integer pricer_flash, @Query("product_id") Integer product_id, @Query("amount") Integer amount);

    /**
     * The user and warehouse ids are ints and are always sent. The two code strings are dropped if
     * null.
     */
    @GET("setProductDefaultLocation")
    Call<ResponseProduct> setProductDefaultLocation(@Query("id_user") int id_user, @Query("id_warehouse") int id_warehouse, @Query("product_code") String product_code, @Query("location_barcode") String location_barcode);
}
