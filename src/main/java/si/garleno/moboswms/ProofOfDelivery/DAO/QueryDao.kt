/*
 * Room DAO for an Android proof-of-delivery workflow. It looks up workers, trucks, route plans,
 * documents, picking data and customer contacts, and computes route-level and customer-level
 * package counts with correlated subqueries. Most queries fall into two groups. One reads the
 * document_head_proof_of_delivery and document_position_proof_of_delivery tables. The other joins
 * document_head_proof_of_delivery_table with document_head_table. Results go into nested
 * Parcelable classes so they can be passed between Android components. Each hand-written parcel
 * constructor must read its fields in exactly the order its writeToParcel writes them.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import android.os.Parcel
import android.os.Parcelable

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.parcelize.Parcelize

import si.garleno.moboswms.ProofOfDelivery.Entities.CustomerContactEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentPositionEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.PickingHeadEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.PickingPositionEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.TruckEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.WorkerEntity

/**
 * Room generates the implementation and maps result columns to the return types by column name.
 * Column aliases in the queries must therefore match the property names of the POJOs. The two
 * overloads of getAllProofOfDeliveryForRoutePlan and getOrdersForCustomerOnRoute are told apart
 * only by their parameter lists.
 */
@Dao
interface QueryDao {

  /**
   * The pin is compared as text against id_worker. Because the return type is nullable, Room
   * yields null when no worker row matches instead of throwing.
   */
  @Query("SELECT * FROM worker where id_worker = :pin")
  fun getWorker(pin: String): WorkerEntity?

  @Query("SELECT * FROM truck where id_truck = :truckId")
  fun getTruck(truckId: String): TruckEntity?

  @Query("SELECT e.routePlanId, e.name, e.route_date, (SELECT Count(*) FROM document_head_proof_of_delivery where id_route_plan=e.routePlanId) as num_of_orders, IFNULL((SELECT Sum(number_of_packages) FROM document_head_proof_of_delivery where id_route_plan=e.routePlanId),0) as num_of_packages, IFNULL((SELECT SUM(num_of_confirmed_packages) FROM (SELECT id_document_head_proof_of_delivery_temp, Sum(number_of_packages) as num_of_confirmed_packages FROM document_position_proof_of_delivery where upload_status = 0 group by id_document_head_proof_of_delivery_temp) s INNER JOIN document_head_proof_of_delivery h ON s.id_document_head_proof_of_delivery_temp = h.id_document_head_proof_of_delivery where h.id_route_plan=e.routePlanId), 0) as num_of_confirmed_packages, (SELECT Count(*) FROM document_head_proof_of_delivery where id_route_plan=e.routePlanId AND upload_status=0) as number_of_orders_with_upload_status FROM route_plan e where id_worker=:workerId")
  fun getRoutesInformation(workerId: Int): List<RouteInformationPOJO>

  /**
   * This query is the same as getRoutesInformation, except that it filters on routePlanId instead
   * of id_worker. num_of_orders counts the route's heads, and num_of_packages sums their packages,
   * with IFNULL giving 0 for a route without heads. Confirmed packages come from the positions
   * with upload_status 0: they are grouped per temp head id, joined to the route's heads and
   * summed. For example, heads of 3 and 2 packages, where only the first head has such positions
   * totalling 3, give 2 orders, 5 packages and 3 confirmed.
   */
  @Query("SELECT e.routePlanId, e.name, e.route_date, (SELECT Count(*) FROM document_head_proof_of_delivery where id_route_plan=e.routePlanId) as num_of_orders, IFNULL((SELECT Sum(number_of_packages) FROM document_head_proof_of_delivery where id_route_plan=e.routePlanId),0) as num_of_packages, IFNULL((SELECT SUM(num_of_confirmed_packages) FROM (SELECT id_document_head_proof_of_delivery_temp, Sum(number_of_packages) as num_of_confirmed_packages FROM document_position_proof_of_delivery where upload_status = 0 group by id_document_head_proof_of_delivery_temp) s INNER JOIN document_head_proof_of_delivery h ON s.id_document_head_proof_of_delivery_temp = h.id_document_head_proof_of_delivery where h.id_route_plan=e.routePlanId), 0) as num_of_confirmed_packages, (SELECT Count(*) FROM document_head_proof_of_delivery where id_route_plan=e.routePlanId AND upload_status=0) as number_of_orders_with_upload_status FROM route_plan e where routePlanId=:routePlanId")
  fun getRouteInformation(routePlanId: Int): RouteInformationPOJO

  /**
   * Room maps the route_plan columns onto the RoutePlanPOJO properties of the same names. The
   * return type is non-null, so a routePlanId with no row cannot be returned as null.
   */
  @Query("SELECT * FROM route_plan where routePlanId = :routePlanId")
  fun getRoutePlan(routePlanId: Int): RoutePlanPOJO

  /**
   * DISTINCT compares every selected column, so a customer collapses into one row only when all of
   * its heads on the route carry identical name, address and contact fields. signature_status and
   * created_date_time come from a LIMIT 1 subquery with no ORDER BY, so they are taken from one of
   * the customer's heads. For example, heads of 4 and 1 packages, one of them with status 2, give
   * number_of_orders 2, number_of_orders_with_upload_status 1 and number_of_packages 5.
   */
  @Query("SELECT DISTINCT dh.customer_erp_code, dh.customer_name, dh.customer_address, dh.customer_city, dh.customer_postal_code, dh.customer_country, dh.customer_country_code, dh.customer_contact, dh.customer_phone, dh.customer_email, (SELECT COUNT(*) from document_head_proof_of_delivery docHead where id_route_plan=dh.id_route_plan AND docHead.customer_erp_code = dh.customer_erp_code) as number_of_orders, (SELECT COUNT(*) from document_head_proof_of_delivery docHead where id_route_plan=dh.id_route_plan AND docHead.customer_erp_code = dh.customer_erp_code AND docHead.status = 2) as number_of_orders_with_upload_status, (SELECT signature_status from document_head_proof_of_delivery docHead2 where id_route_plan=dh.id_route_plan AND docHead2.customer_erp_code = dh.customer_erp_code LIMIT 1) as signature_status, (SELECT created_date_time from document_head_proof_of_delivery docHead3 where id_route_plan=dh.id_route_plan AND docHead3.customer_erp_code = dh.customer_erp_code LIMIT 1) as created_date_time, (SELECT Sum(number_of_packages) FROM document_head_proof_of_delivery docHead4 where id_route_plan=dh.id_route_plan AND docHead4.customer_erp_code = dh.customer_erp_code) as number_of_packages, ifnull((SELECT Sum(num_of_confirmed_packages) FROM (SELECT id_document_head_proof_of_delivery_temp, Sum(number_of_packages) as num_of_confirmed_packages FROM document_position_proof_of_delivery where upload_status = 0 group by id_document_head_proof_of_delivery_temp) s INNER JOIN document_head_proof_of_delivery docHead5 ON s.id_document_head_proof_of_delivery_temp = docHead5.id_document_head_proof_of_delivery where docHead5.id_route_plan=dh.id_route_plan AND docHead5.customer_erp_code = dh.customer_erp_code),0) as number_of_confirmed_packages FROM document_head_proof_of_delivery dh WHERE dh.id_route_plan = :routePlanId")
  /**
   * The query selects no document_head_id column, so that property stays at its null default for
   * these rows.
   */
  fun getCustomersOnRoute(routePlanId: Int): List<CustomerOnRoutePOJO>

  /**
   * status in the result is the head's erp_head_status. The filter, however, drops rows whose
   * separate status column is 3. wms_head_number is sorted as text. The courier fields and
   * delivery_note are not selected and keep their null defaults.
   */
  @Query("SELECT doc.id_document_head_proof_of_delivery as documentHeadId, doc.id_route_plan, doc.number_of_packages, doc.number_of_packages_confirmed as packages_confirmed, doc.wms_head_number, doc.erp_head_number, doc.erp_head_status as status, doc.signature_status, doc.upload_status, doc.note FROM document_head_proof_of_delivery doc where id_route_plan=:routePlanId AND customer_erp_code=:customerErpCode AND status != 3 order by wms_head_number ASC")
  fun getOrdersForCustomerOnRoute(routePlanId: Int, customerErpCode: String): List<OrderOfCustomerOnRoutePOJO>

  /**
   * The positions of one document head, sorted by the ERP item number.
   */
  @Query("SELECT * FROM document_position where id_document_head=:documentHeadId ORDER BY erp_item_no ASC")
  fun getDocumentPositionsFromDocumentHead(documentHeadId: Int): List<DocumentPositionEntity>
  /**
   * This sums all proof-of-delivery positions of the temp head, whatever their upload_status. The
   * route and customer queries, by contrast, count only positions with upload_status 0.
   */
  @Query("SELECT Sum(number_of_packages) FROM document_position_proof_of_delivery where id_document_head_proof_of_delivery_temp=:documentHeadId")
  fun getNumberOfPackagesForDocumentHead(documentHeadId: Int): Int

  /**
   * The return type is non-null, so the caller must pass an id that exists.
   */
  @Query("SELECT * FROM document_head where id_document_head=:documentHeadId")
  fun getDocumentHead(documentHeadId: Int): DocumentHeadEntity


  /**
   * As with getDocumentHead, a non-null single row is expected for the id.
   */
  @Query("SELECT * FROM picking_head where id_picking_head=:pickingHeadId")
  fun getPickingHead(pickingHeadId: Int): PickingHeadEntity

  /**
   * The return type is nullable, so Room returns null when the picking position id has no row.
   */
  @Query("SELECT * FROM picking_position where id_picking_position=:pickingPositionId")
  fun getPickingPosition(pickingPositionId: Int): PickingPositionEntity?

  @Query("SELECT * FROM document_position where id_document_position=:documentPositionId")
  fun getDocumentPosition(documentPositionId: Int): DocumentPositionEntity

  /**
   * One customer on a route, or one document of a customer when filled by the "Separate" queries,
   * together with its package counters. The order of the constructor parameters is the order the
   * parcel constructor reads them in. Adding a field means changing the constructor, the parcel
   * constructor and writeToParcel together.
   */
  data class CustomerOnRoutePOJO(var number_of_packages: Int, var number_of_confirmed_packages: Int, var customer_erp_code: String, var customer_name: String?, var customer_address: String?, var customer_city: String?, var customer_postal_code: String?, var customer_country: String?, var customer_country_code: String?,
                            var customer_contact: String?, var customer_phone: String?, var customer_email: String?, var number_of_orders: Int?, var number_of_orders_with_upload_status: Int?, var signature_status: Int?, var created_date_time: String,
                            var document_head_id: Int? = null) : Parcelable {
    /** The ERP colour of the customer's documents; the synced data holds none, so it stays null. */
    var erp_color: Int? = null

    /** No document of the customer is still on the truck (status 1001): all are signed or marked undelivered. */
    fun checkIfRouteIsCompletedForCustomer(): Boolean = signature_status != null && signature_status != 1001

    /** A package of the customer was confirmed already. */
    fun checkIfRouteWasStartedForCustomer(): Boolean = number_of_confirmed_packages > 0

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<CustomerOnRoutePOJO> {
              // Parcel uses newArray to allocate typed arrays when reading lists. The elements
              // start as null and are filled in by createFromParcel.
              override fun newArray(size: Int): Array<CustomerOnRoutePOJO?> = arrayOfNulls(size)
              override fun createFromParcel(parcel: Parcel): CustomerOnRoutePOJO = CustomerOnRoutePOJO(parcel)
      }
    }
    /**
     * The reads mirror writeToParcel one to one. Each nullable Int is a flag followed by a value
     * only when the flag is non-zero. For example, a null number_of_orders consumes one 0, and the
     * next read is already the flag of number_of_orders_with_upload_status. The !! on
     * customer_erp_code and created_date_time fails if the parcel holds null strings for those
     * non-null fields.
     */
    constructor(parcel: Parcel) : this(
      parcel.readInt(),
      parcel.readInt(),
      parcel.readString()!!,
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      if (parcel.readInt() == 0) null else parcel.readInt(),
      if (parcel.readInt() == 0) null else parcel.readInt(),
      if (parcel.readInt() == 0) null else parcel.readInt(),
      parcel.readString()!!,
      if (parcel.readInt() == 0) null else parcel.readInt()) {}

    /**
     * The object holds no file descriptors, so 0 is returned.
     */
    override fun describeContents(): Int = 0
    /**
     * The write order here fixes the layout that the parcel constructor reads back. The two must
     * stay in step, or every later field is read shifted.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeInt(number_of_packages)
      out.writeInt(number_of_confirmed_packages)
      out.writeString(customer_erp_code)
      out.writeString(customer_name)
      out.writeString(customer_address)
      out.writeString(customer_city)
      out.writeString(customer_postal_code)
      out.writeString(customer_country)
      out.writeString(customer_country_code)
      out.writeString(customer_contact)
      out.writeString(customer_phone)
      out.writeString(customer_email)
      // A nullable Int is written as 0 alone when null, or as 1 followed by the value. For
      // example, 3 orders write 1 and 3, and null writes only 0.
      if (number_of_orders == null) out.writeInt(0) else {
        out.writeInt(1)
        out.writeInt(number_of_orders!!)
      }
      if (number_of_orders_with_upload_status == null) out.writeInt(0) else {
        out.writeInt(1)
        out.writeInt(number_of_orders_with_upload_status!!)
      }
      if (signature_status == null) out.writeInt(0) else {
        out.writeInt(1)
        out.writeInt(signature_status!!)
      }
      // created_date_time sits between signature_status and document_head_id, in the same position
      // where the parcel constructor reads it.
      out.writeString(created_date_time)
      // document_head_id is written last, using the same 0 or 1 flag scheme.
      if (document_head_id == null) out.writeInt(0) else {
        out.writeInt(1)
        out.writeInt(document_head_id!!)
      }
    }
  }

  /**
   * One document of a customer on a route. The last three fields default to null, and only the
   * queries that join document_head_table fill them.
   */
  data class OrderOfCustomerOnRoutePOJO(var documentHeadId: Int, var id_route_plan: Int, var number_of_packages: Int, var packages_confirmed: Int, var wms_head_number: String?, var erp_head_number: String?, var status: Int?, var signature_status: Int?, var upload_status: Int?, var note: String?,
                                        var courier_package_number: String? = null, var scanned_courier_package_numbers: String? = null, var delivery_note: String? = null) : Parcelable {
    /**
     * CREATOR is exposed as a static field so that Android can rebuild the object from a Parcel.
     */
    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<OrderOfCustomerOnRoutePOJO> {
        override fun newArray(size: Int): Array<OrderOfCustomerOnRoutePOJO?> = arrayOfNulls(size)
        override fun createFromParcel(parcel: Parcel): OrderOfCustomerOnRoutePOJO = OrderOfCustomerOnRoutePOJO(parcel)
      }
    }
    /**
     * This reads 4 Ints, 2 strings, 3 flagged nullable Ints and then 4 strings, the exact sequence
     * that writeToParcel produces.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {}

    /**
     * No file descriptors are written, so 0 is returned.
     */
    override fun describeContents(): Int = 0
    /**
     * The field order must match the parcel constructor, because Parcel stores values without
     * names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeInt(documentHeadId)
      out.writeInt(id_route_plan)
      out.writeInt(number_of_packages)
      out.writeInt(packages_confirmed)
      out.writeString(wms_head_number)
      out.writeString(erp_head_number)

      // The flag 0 or 1 comes before the value, so the reader knows whether to read an Int or
      // substitute null.
      if (status == null) out.writeInt(0) else {
        out.writeInt(1)
        out.writeInt(status!!)
      }
      if (signature_status == null) out.writeInt(0) else {
        out.writeInt(1)
        out.writeInt(signature_status!!)
      }
      if (upload_status == null) out.writeInt(0) else {
        out.writeInt(1)
        out.writeInt(upload_status!!)
      }
      // writeString accepts null, so these nullable strings need no flag.
      out.writeString(note)
      out.writeString(courier_package_number)
      out.writeString(scanned_courier_package_numbers)
      out.writeString(delivery_note)
    }
  }

  /**
   * Route-level totals that getRouteInformation and getRoutesInformation build. Only
   * number_of_orders_with_upload_status is nullable.
   */
  data class RouteInformationPOJO(
    var routePlanId: Int,
    var name: String?,
    var route_date: String?,
    var num_of_orders: Int,
    var num_of_packages: Int,
    var num_of_confirmed_packages: Int,
    var number_of_orders_with_upload_status: Int?)
    : Parcelable {
    /**
     * The static CREATOR field is looked up by Android when unparcelling.
     */
    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<RouteInformationPOJO> {
        override fun newArray(size: Int): Array<RouteInformationPOJO?> = arrayOfNulls(size)
        override fun createFromParcel(parcel: Parcel): RouteInformationPOJO = RouteInformationPOJO(parcel)
      }
    }
    /**
     * This reads an Int, two strings and three Ints, then the flagged nullable Int, in
     * writeToParcel order.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
      if (parcel.readInt() == 0) null else parcel.readInt()) {
    }
    /**
     * No file descriptors are written, so 0 is returned.
     */
    override fun describeContents(): Int = 0
    /**
     * The write order matches the parcel constructor. Only the last field uses the 0 or 1 null
     * flag.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeInt(routePlanId)
      out.writeString(name)
      out.writeString(route_date)
      out.writeInt(num_of_orders)
      out.writeInt(num_of_packages)
      out.writeInt(num_of_confirmed_packages)
      if (number_of_orders_with_upload_status == null) out.writeInt(0) else {
        out.writeInt(1)
        out.writeInt(number_of_orders_with_upload_status!!)
      }
    }
  }
  /**
   * One route plan row. When built without them, signature_status defaults to 901 and
   * upload_status to 0. name and route_date have no defaults and must always be given.
   */
  data class RoutePlanPOJO(
    var routePlanId: Int = 0,
    val id_worker: Int = 0,
    val id_truck: Int = 0,
    var name: String?,
    var route_date: String?,
    var signature_status: Int = 901,
    var upload_status: Int = 0) : Parcelable {
    /**
     * Android reads the static CREATOR field to rebuild this class from a Parcel.
     */
    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<RoutePlanPOJO> {
        override fun newArray(size: Int): Array<RoutePlanPOJO?> = arrayOfNulls(size)
        override fun createFromParcel(parcel: Parcel): RoutePlanPOJO = RoutePlanPOJO(parcel)
      }
    }

    /**
     * This reads three Ints, two strings and two Ints, matching writeToParcel. Because the
     * constructor is called positionally, the defaults are never used here.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString(),parcel.readString(), parcel.readInt(), parcel.readInt()) {
    }
    /**
     * No file descriptors are written, so 0 is returned.
     */
    override fun describeContents(): Int = 0
    /**
     * All seven fields are written in declaration order. The strings may be null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
      out.writeInt(routePlanId)
      out.writeInt(id_worker)
      out.writeInt(id_truck)
      out.writeString(name)
      out.writeString(route_date)
      out.writeInt(signature_status)
      out.writeInt(upload_status)
    }
  }

  /**
   * The heads assigned to the worker that have the given signature status and an erp_head_status
   * of either 901 or 902.
   */
  @Query("SELECT * FROM document_head_proof_of_delivery where id_worker=:workerId AND signature_status=:signatureStatus AND (erp_head_status = 901 OR erp_head_status = 902)")
  fun getAllDocumentHeadProofOfDeliveriesForWorker(workerId: Int, signatureStatus: Int): List<DocumentHeadProofOfDeliveryEntity>

  /**
   * A single head of the route, identified by its id. The return type is non-null, so the pair
   * must match a row.
   */
  @Query("SELECT * FROM document_head_proof_of_delivery where id_route_plan=:routePlanId AND id_document_head_proof_of_delivery=:documentHeadId")
  fun getRoutePlanDocument(routePlanId: Int, documentHeadId: Int): DocumentHeadProofOfDeliveryEntity

  /**
   * Every proof-of-delivery head of the route, in no defined order.
   */
  @Query("SELECT * FROM document_head_proof_of_delivery where id_route_plan=:routePlanId")
  fun getDocumentHeadProofOfDeliveryForRoute(routePlanId: Int): List<DocumentHeadProofOfDeliveryEntity>

  /**
   * This overload filters only on route and customer code. The newer overload further narrows the
   * result to one address, postal code and contact.
   */
  @Query("SELECT * FROM document_head_proof_of_delivery where id_route_plan=:routePlanId AND customer_erp_code=:customerErpCode")
  fun getAllProofOfDeliveryForRoutePlan(routePlanId: Int, customerErpCode: String): List<DocumentHeadProofOfDeliveryEntity>

  /**
   * This counts the customer's heads on all routes whose signature_status differs from status. A
   * result above 0 means at least one such head exists.
   */
  @Query("SELECT COUNT(*) FROM document_head_proof_of_delivery where customer_erp_code=:customerErpCode AND signature_status != :status")
  fun checkIfCustomerAlreadySigned(customerErpCode: String, status: Int): Int

  /**
   * route_date is compared with dateTime as text and includes equal values. The order therefore
   * follows the dates only when both strings use the same zero-padded, year-first format.
   */
  @Query("SELECT * FROM route_plan WHERE route_date <= :dateTime AND id_worker=:idWorker")
  fun getRoutePlansOlderThanToday(dateTime: String, idWorker: Int): List<RoutePlanEntity>

  // The queries below are written against the tables that ProofOfDeliveryDatabase_Impl creates.

  /**
   * One row per document of the route (each delivery note signed on its own), in delivery order,
   * with the document's head in document_head_id.
   */
  @Query("SELECT IFNULL(h.number_of_packages, 0) AS number_of_packages, p.packages_confirmed AS number_of_confirmed_packages, h.customer_erp_code, h.customer_name, h.customer_address, h.customer_city, h.customer_postal_code, h.customer_country, h.customer_country_code, h.customer_contact, h.customer_phone, h.customer_email, 1 AS number_of_orders, (h.status = 2) AS number_of_orders_with_upload_status, p.signature_status, p.created_date_time, p.id_document_head AS document_head_id FROM document_head_proof_of_delivery_table p INNER JOIN document_head_table h ON h.documentHeadId = p.id_document_head WHERE p.id_route_plan = :routePlanId ORDER BY p.delivery_order")
  fun getCustomersOnRouteSeparate(routePlanId: Int): List<CustomerOnRoutePOJO>

  /**
   * The customer of the route with a document whose WMS or ERP number is the order number, or
   * whose courier package numbers match the LIKE pattern; null when none has.
   */
  @Query("SELECT IFNULL(SUM(h.number_of_packages), 0) AS number_of_packages, IFNULL(SUM(p.packages_confirmed), 0) AS number_of_confirmed_packages, h.customer_erp_code, h.customer_name, h.customer_address, h.customer_city, h.customer_postal_code, h.customer_country, h.customer_country_code, h.customer_contact, h.customer_phone, h.customer_email, COUNT(*) AS number_of_orders, SUM(h.status = 2) AS number_of_orders_with_upload_status, MIN(p.signature_status) AS signature_status, MIN(p.created_date_time) AS created_date_time, NULL AS document_head_id FROM document_head_proof_of_delivery_table p INNER JOIN document_head_table h ON h.documentHeadId = p.id_document_head WHERE p.id_route_plan = :routePlanId AND h.customer_erp_code IN (SELECT h2.customer_erp_code FROM document_head_proof_of_delivery_table p2 INNER JOIN document_head_table h2 ON h2.documentHeadId = p2.id_document_head WHERE p2.id_route_plan = :routePlanId AND (h2.wms_head_number = :orderNumber OR h2.erp_head_number = :orderNumber OR h2.courier_package_number LIKE :courierPackageNumber)) GROUP BY h.customer_erp_code, h.customer_name, h.customer_address, h.customer_city, h.customer_postal_code, h.customer_country, h.customer_country_code, h.customer_contact, h.customer_phone, h.customer_email ORDER BY MIN(p.delivery_order) LIMIT 1")
  fun getCustomerOnRouteWithSpecificOrder(routePlanId: Int, orderNumber: String, courierPackageNumber: String): CustomerOnRoutePOJO?

  /**
   * As getCustomerOnRouteWithSpecificOrder, for the row of the matching document alone.
   */
  @Query("SELECT IFNULL(h.number_of_packages, 0) AS number_of_packages, p.packages_confirmed AS number_of_confirmed_packages, h.customer_erp_code, h.customer_name, h.customer_address, h.customer_city, h.customer_postal_code, h.customer_country, h.customer_country_code, h.customer_contact, h.customer_phone, h.customer_email, 1 AS number_of_orders, (h.status = 2) AS number_of_orders_with_upload_status, p.signature_status, p.created_date_time, p.id_document_head AS document_head_id FROM document_head_proof_of_delivery_table p INNER JOIN document_head_table h ON h.documentHeadId = p.id_document_head WHERE p.id_route_plan = :routePlanId AND (h.wms_head_number = :orderNumber OR h.erp_head_number = :orderNumber OR h.courier_package_number LIKE :courierPackageNumber) ORDER BY p.delivery_order LIMIT 1")
  fun getCustomerOnRouteSeparateWithSpecificOrder(routePlanId: Int, orderNumber: String, courierPackageNumber: String): CustomerOnRoutePOJO?

  @Query("SELECT * FROM document_head_proof_of_delivery_table WHERE id_route_plan = :routePlanId AND id_document_head = :documentHeadId")
  fun getAllProofOfDeliveryForDocumentHead(routePlanId: Int, documentHeadId: Int): List<DocumentHeadProofOfDeliveryEntity>

  /**
   * The rows of one recipient: the customer at one address and postal code, with one contact (a
   * null contact matches heads without one).
   */
  @Query("SELECT p.* FROM document_head_proof_of_delivery_table p INNER JOIN document_head_table h ON h.documentHeadId = p.id_document_head WHERE p.id_route_plan = :routePlanId AND h.customer_erp_code = :customerErpCode AND h.customer_address = :customerAddress AND h.customer_postal_code = :customerPostalCode AND h.customer_contact IS :customerContact")
  fun getAllProofOfDeliveryForRoutePlan(routePlanId: Int, customerErpCode: String, customerAddress: String, customerPostalCode: String, customerContact: String?): List<DocumentHeadProofOfDeliveryEntity>

  /**
   * The courier package numbers scanned so far on the document, separated by ';'.
   */
  @Query("UPDATE document_head_table SET scanned_courier_package_numbers = :scannedCourierPackageNumbers WHERE documentHeadId = :documentHeadId")
  fun updateScannedCourierPackageNumbers(documentHeadId: Int, scannedCourierPackageNumbers: String?)

  /**
   * The courier package numbers of the document as the server sends them, separated by ';'.
   */
  @Query("UPDATE document_head_table SET courier_package_number = :courierPackageNumber WHERE documentHeadId = :documentHeadId")
  fun updateCourierPackageNumber(documentHeadId: Int, courierPackageNumber: String?)

  /**
   * The documents of one recipient on the route (as getAllProofOfDeliveryForRoutePlan with the
   * address), with their courier package numbers, those scanned so far and the delivery note.
   */
  @Query("SELECT p.id_document_head AS documentHeadId, p.id_route_plan, IFNULL(h.number_of_packages, 0) AS number_of_packages, p.packages_confirmed, h.wms_head_number, h.erp_head_number, h.status, p.signature_status, p.upload_status, h.note, h.courier_package_number, h.scanned_courier_package_numbers, p.delivery_note FROM document_head_proof_of_delivery_table p INNER JOIN document_head_table h ON h.documentHeadId = p.id_document_head WHERE p.id_route_plan = :routePlanId AND h.customer_erp_code = :customerErpCode AND h.customer_address = :customerAddress AND h.customer_postal_code = :customerPostalCode AND h.customer_contact IS :customerContact AND h.status != 3 ORDER BY h.wms_head_number ASC")
  fun getOrdersForCustomerOnRoute(routePlanId: Int, customerErpCode: String, customerAddress: String, customerPostalCode: String, customerContact: String?): List<OrderOfCustomerOnRoutePOJO>

  /**
   * This returns the rows of one document of the route. Unlike getOrdersForCustomerOnRoute, it
   * keeps status 3 heads and applies no ordering.
   */
  @Query("SELECT p.id_document_head AS documentHeadId, p.id_route_plan, IFNULL(h.number_of_packages, 0) AS number_of_packages, p.packages_confirmed, h.wms_head_number, h.erp_head_number, h.status, p.signature_status, p.upload_status, h.note, h.courier_package_number, h.scanned_courier_package_numbers, p.delivery_note FROM document_head_proof_of_delivery_table p INNER JOIN document_head_table h ON h.documentHeadId = p.id_document_head WHERE p.id_route_plan = :routePlanId AND p.id_document_head = :documentHeadId")
  fun getOrdersForDocumentHeadOnRoute(routePlanId: Int, documentHeadId: Int): List<OrderOfCustomerOnRoutePOJO>

  /**
   * The contacts are sorted by last name and then first name. Room maps the customer_contact_table
   * columns to the ContactsOfCustomerPOJO properties by name.
   */
  @Query("SELECT * FROM customer_contact_table WHERE customer_erp_code = :customerErpCode ORDER BY contact_last_name, contact_name")
  fun getContactsOfCustomer(customerErpCode: String): List<ContactsOfCustomerPOJO>

  /**
   * With REPLACE, a row that collides on a key is deleted and the new contact is inserted in its
   * place.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertCustomerContact(contact: CustomerContactEntity)

  /**
   * A contact of a customer; customerContactId -1 stands for no contact chosen.
   */
  @Parcelize
  data class ContactsOfCustomerPOJO(
    var customerContactId: Int,
    var customer_erp_code: String?,
    var contact_name: String?,
    var contact_last_name: String?,
    var contact_email: String?,
    var contact_phone: String?,
    var contact_mobile_phone: String?,
    var contact_function: String?,
    var contact_address: String?,
    var contact_note: String?) : Parcelable
}
