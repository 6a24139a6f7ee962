/*
 * Reads and writes the proof-of-delivery tables through Room by passing SQL text, a row reader and
 * arguments to __list or __single. Those bind the arguments in order, run the query and map each
 * cursor row to an entity or POJO. Writes go through __update, or through the insertion adapter
 * for customer contacts, and each runs in its own transaction. The shared SQL fragments are joined
 * so that their placeholders line up with the argument order each caller passes. Route and
 * customer totals come from subqueries and GROUP BY over document heads joined to their route
 * rows.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.garleno.moboswms.ProofOfDelivery.Entities.CustomerContactEntity;
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadEntity;
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity;
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentPositionEntity;
import si.garleno.moboswms.ProofOfDelivery.Entities.PickingHeadEntity;
import si.garleno.moboswms.ProofOfDelivery.Entities.PickingPositionEntity;
import si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanEntity;
import si.garleno.moboswms.ProofOfDelivery.Entities.TruckEntity;
import si.garleno.moboswms.ProofOfDelivery.Entities.WorkerEntity;

/**
 * Room DAO for the queries across the proof-of-delivery tables, kept by hand like the other DAOs.
 * Its SQL reads the tables as ProofOfDeliveryDatabase_Impl creates them (document heads in
 * document_head_table, their route plan rows in document_head_proof_of_delivery_table); every value
 * is bound as a parameter. Single-row reads give null when no row matches.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QueryDao_Impl implements QueryDao {
  // The database that every query, statement and transaction here runs on; the constructor sets it
  // once.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every contact insert.
  private final EntityInsertionAdapter<CustomerContactEntity> __insertionAdapterOfCustomerContactEntity;

  // Maps the current row of a cursor to one result.
  private interface RowReader<T> {
    /**
     * Called once per row while __list holds the cursor on that row; it must not move the cursor,
     * because __list advances it itself.
     */
    T read(Cursor cursor);
  }

  // The route plan, its order and package counts, for getRoutesInformation / getRouteInformation.
  private static final String ROUTE_INFORMATION = "SELECT r.routePlanId, r.name, r.route_date, "
      + "(SELECT COUNT(*) FROM document_head_proof_of_delivery_table p WHERE p.id_route_plan = r.routePlanId) AS num_of_orders, "
      + "IFNULL((SELECT SUM(h.number_of_packages) FROM document_head_proof_of_delivery_table p INNER JOIN document_head_table h ON h.documentHeadId = p.id_document_head WHERE p.id_route_plan = r.routePlanId), 0) AS num_of_packages, "
      + "IFNULL((SELECT SUM(p.packages_confirmed) FROM document_head_proof_of_delivery_table p WHERE p.id_route_plan = r.routePlanId AND p.upload_status = 0), 0) AS num_of_confirmed_packages, "
      + "(SELECT COUNT(*) FROM document_head_proof_of_delivery_table p WHERE p.id_route_plan = r.routePlanId AND p.upload_status = 0) AS number_of_orders_with_upload_status "
      + "FROM route_plan_table r ";

  // The ten customer columns used by both customer queries. CUSTOMERS_GROUPED groups by exactly
  // this list, so documents with the same customer code but a different address or contact give
  // separate customer rows. readCustomerOnRoute reads them by these names.
  private static final String CUSTOMER_COLUMNS = "h.customer_erp_code, h.customer_name, h.customer_address, h.customer_city, h.customer_postal_code, h.customer_country, h.customer_country_code, h.customer_contact, h.customer_phone, h.customer_email";

  // Joins the route rows of one route to their document heads. Its only placeholder comes first in
  // every query that uses it, so the route plan id is always the first argument, and callers
  // append more conditions with AND.
  private static final String HEADS_OF_ROUTE = " FROM document_head_proof_of_delivery_table p INNER JOIN document_head_table h ON h.documentHeadId = p.id_document_head WHERE p.id_route_plan = ?";

  // One row per customer of the route (all its documents together).
  private static final String CUSTOMERS = "SELECT IFNULL(SUM(h.number_of_packages), 0) AS number_of_packages, IFNULL(SUM(p.packages_confirmed), 0) AS number_of_confirmed_packages, "
      + CUSTOMER_COLUMNS + ", COUNT(*) AS number_of_orders, SUM(h.status = 2) AS number_of_orders_with_upload_status, MIN(p.signature_status) AS signature_status, "
      + "MIN(p.created_date_time) AS created_date_time, NULL AS document_head_id" + HEADS_OF_ROUTE;

  // Appended after any extra WHERE conditions. A customer is placed by its earliest
  // delivery_order; for example, documents with orders 3 and 1 sort the customer as 1.
  private static final String CUSTOMERS_GROUPED = " GROUP BY " + CUSTOMER_COLUMNS + " ORDER BY MIN(p.delivery_order)";

  // One row per document of the route.
  private static final String CUSTOMERS_SEPARATE = "SELECT IFNULL(h.number_of_packages, 0) AS number_of_packages, p.packages_confirmed AS number_of_confirmed_packages, "
      + CUSTOMER_COLUMNS + ", 1 AS number_of_orders, (h.status = 2) AS number_of_orders_with_upload_status, p.signature_status, p.created_date_time, "
      + "p.id_document_head AS document_head_id" + HEADS_OF_ROUTE;

  // The documents of the route with their package counts and states.
  private static final String ORDERS = "SELECT p.id_document_head AS documentHeadId, p.id_route_plan, IFNULL(h.number_of_packages, 0) AS number_of_packages, p.packages_confirmed, "
      + "h.wms_head_number, h.erp_head_number, h.status, p.signature_status, p.upload_status, h.note, h.courier_package_number, h.scanned_courier_package_numbers, p.delivery_note" + HEADS_OF_ROUTE;

  // Adds three placeholders: the order number twice, matched exactly against the WMS and ERP
  // numbers, then the courier package number. That last one goes through LIKE, so a caller may
  // pass % wildcards, and in SQLite an ASCII match without wildcards ignores case.
  private static final String ORDER_MATCHES = " AND (h.wms_head_number = ? OR h.erp_head_number = ? OR h.courier_package_number LIKE ?)";

  public QueryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomerContactEntity = new EntityInsertionAdapter<CustomerContactEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a contact whose customerContactId already exists overwrite the stored
        // row instead of failing on the primary key.
        return "INSERT OR REPLACE INTO `customer_contact_table` (`customerContactId`,`customer_erp_code`,`contact_name`,`contact_last_name`,`contact_email`,`contact_phone`,`contact_mobile_phone`,`contact_function`,`contact_address`,`contact_note`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomerContactEntity value) {
        // Placeholder 1 is the id, and the nine text values follow at 2 to 10. _texts must keep
        // the column order of createQuery, or values land in the wrong columns.
        stmt.bindLong(1, value.getCustomerContactId());
        String[] _texts = {value.getCustomerErpCode(), value.getContactName(), value.getContactLastName(), value.getContactEmail(), value.getContactPhone(),
            value.getContactMobilePhone(), value.getContactFunction(), value.getContactAddress(), value.getContactNote()};
        for (int _i = 0; _i < _texts.length; _i++) {
          // A nullable field is bound as an explicit NULL; only a non-null value goes through
          // bindString.
          if (_texts[_i] == null) {
            stmt.bindNull(2 + _i);
          } else {
            stmt.bindString(2 + _i, _texts[_i]);
          }
        }
      }
    };
  }

  @Override
  public void insertCustomerContact(final CustomerContactEntity contact) {
    // Throws if the calling thread is inside a suspending Room transaction, where this blocking
    // call is not allowed.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If insert throws, setTransactionSuccessful is
    // skipped and endTransaction in the finally block rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCustomerContactEntity.insert(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public WorkerEntity getWorker(final String pin) {
    // If several workers share a PIN, the first row SQLite returns wins; the result is null when
    // no worker has it. The row mapping is shared with WorkerDao_Impl.
    return __single("SELECT * FROM worker_table WHERE pin = ? LIMIT 1", WorkerDao_Impl::readWorker, pin);
  }

  @Override
  public TruckEntity getTruck(final String truckId) {
    // Gives null when no truck has this id.
    return __single("SELECT * FROM truck_table WHERE truckId = ?", QueryDao_Impl::readTruck, truckId);
  }

  @Override
  public List<RouteInformationPOJO> getRoutesInformation(final int workerId) {
    // The WHERE applies to the outer route_plan_table alias r. A route with no documents is still
    // listed: each count subquery gives 0, and IFNULL turns the empty SUM into 0.
    return __list(ROUTE_INFORMATION + "WHERE r.id_worker = ?", QueryDao_Impl::readRouteInformation, workerId);
  }

  @Override
  public RouteInformationPOJO getRouteInformation(final int routePlanId) {
    // Same columns as getRoutesInformation, for one route only; null when the id is unknown.
    return __single(ROUTE_INFORMATION + "WHERE r.routePlanId = ?", QueryDao_Impl::readRouteInformation, routePlanId);
  }

  // The table holds no signature or upload status of a route plan; they keep their defaults.
  @Override
  public RoutePlanPOJO getRoutePlan(final int routePlanId) {
    // The row goes through the shared readRoutePlan, and only its five columns are copied into the
    // POJO.
    return __single("SELECT * FROM route_plan_table WHERE routePlanId = ?", _cursor -> {
      final RoutePlanEntity _plan = readRoutePlan(_cursor);
      return new RoutePlanPOJO(_plan.getRoutePlanId(), _plan.getWorkerId(), _plan.getTruckId(), _plan.getName(), _plan.getRouteDate(), 901, 0);
    }, routePlanId);
  }

  @Override
  public List<CustomerOnRoutePOJO> getCustomersOnRoute(final int routePlanId) {
    // One row per customer. Packages are summed over all its documents, SUM(h.status = 2) counts
    // documents in status 2 because the comparison gives 1 or 0, and the lowest signature_status
    // and earliest created_date_time are kept. Example: two documents with 3 and 2 packages, one
    // of them in status 2, give 5 packages, 2 orders and 1 in that status. document_head_id is
    // NULL because the row spans several documents.
    return __list(CUSTOMERS + CUSTOMERS_GROUPED, QueryDao_Impl::readCustomerOnRoute, routePlanId);
  }

  @Override
  public List<CustomerOnRoutePOJO> getCustomersOnRouteSeparate(final int routePlanId) {
    // One row per document, with number_of_orders fixed at 1 and document_head_id set, so the
    // result points at a single document. Rows follow the delivery order.
    return __list(CUSTOMERS_SEPARATE + " ORDER BY p.delivery_order", QueryDao_Impl::readCustomerOnRoute, routePlanId);
  }

  @Override
  public CustomerOnRoutePOJO getCustomerOnRouteWithSpecificOrder(final int routePlanId, final String orderNumber, final String courierPackageNumber) {
    // Arguments run in placeholder order: the route id for the outer join, the route id again for
    // the subquery's join, then the three ORDER_MATCHES values. The subquery finds the customer
    // codes that own a matching document on the route. The outer query then groups all of those
    // customers' documents on the route, not just the matching one, and LIMIT 1 keeps the group
    // with the earliest delivery_order.
    return __single(CUSTOMERS + " AND h.customer_erp_code IN (SELECT h.customer_erp_code" + HEADS_OF_ROUTE + ORDER_MATCHES + ")" + CUSTOMERS_GROUPED + " LIMIT 1",
        QueryDao_Impl::readCustomerOnRoute, routePlanId, routePlanId, orderNumber, orderNumber, courierPackageNumber);
  }

  @Override
  public CustomerOnRoutePOJO getCustomerOnRouteSeparateWithSpecificOrder(final int routePlanId, final String orderNumber, final String courierPackageNumber) {
    // Here ORDER_MATCHES filters the document rows themselves, so the result is the matching
    // document. If several match, the one with the lowest delivery_order is returned; null if none
    // match.
    return __single(CUSTOMERS_SEPARATE + ORDER_MATCHES + " ORDER BY p.delivery_order LIMIT 1",
        QueryDao_Impl::readCustomerOnRoute, routePlanId, orderNumber, orderNumber, courierPackageNumber);
  }

  // Documents in status 3 are left out, as in the query the interface names.
  @Override
  public List<OrderOfCustomerOnRoutePOJO> getOrdersForCustomerOnRoute(final int routePlanId, final String customerErpCode) {
    // wms_head_number is read as text, and rows come back in the ascending order SQLite gives that
    // column.
    return __list(ORDERS + " AND h.customer_erp_code = ? AND h.status != 3 ORDER BY h.wms_head_number ASC", QueryDao_Impl::readOrder, routePlanId, customerErpCode);
  }

  @Override
  public List<OrderOfCustomerOnRoutePOJO> getOrdersForCustomerOnRoute(final int routePlanId, final String customerErpCode, final String customerAddress,
      final String customerPostalCode, final String customerContact) {
    // customer_contact is compared with IS, so passing null matches heads whose contact is NULL,
    // where = would match no row. Address and postal code use =, so a null passed for either
    // matches nothing.
    return __list(ORDERS + " AND h.customer_erp_code = ? AND h.customer_address = ? AND h.customer_postal_code = ? AND h.customer_contact IS ? AND h.status != 3 ORDER BY h.wms_head_number ASC",
        QueryDao_Impl::readOrder, routePlanId, customerErpCode, customerAddress, customerPostalCode, customerContact);
  }

  @Override
  public List<OrderOfCustomerOnRoutePOJO> getOrdersForDocumentHeadOnRoute(final int routePlanId, final int documentHeadId) {
    // Unlike the customer variants, this adds no status filter, so a document in any status is
    // returned if it belongs to the route.
    return __list(ORDERS + " AND p.id_document_head = ?", QueryDao_Impl::readOrder, routePlanId, documentHeadId);
  }

  @Override
  public List<DocumentPositionEntity> getDocumentPositionsFromDocumentHead(final int documentHeadId) {
    // Positions come back in ascending id order; the list is empty for an unknown head.
    return __list("SELECT * FROM document_position_table WHERE id_document_head = ? ORDER BY documentPositionId ASC", DocumentPositionDao_Impl::readPosition, documentHeadId);
  }

  // 0 when the head is unknown or has no packages.
  @Override
  public int getNumberOfPackagesForDocumentHead(final int documentHeadId) {
    // The reader turns a NULL column into 0. __single gives null when no head row exists, and the
    // next line turns that into 0 as well.
    final Integer _result = __single("SELECT number_of_packages FROM document_head_table WHERE documentHeadId = ?", _cursor -> _cursor.isNull(0) ? 0 : _cursor.getInt(0), documentHeadId);
    return _result == null ? 0 : _result;
  }

  @Override
  public DocumentHeadEntity getDocumentHead(final int documentHeadId) {
    // Null when no head has this id.
    return __single("SELECT * FROM document_head_table WHERE documentHeadId = ?", QueryDao_Impl::readDocumentHead, documentHeadId);
  }

  @Override
  public PickingHeadEntity getPickingHead(final int pickingHeadId) {
    return __single("SELECT * FROM picking_head_table WHERE pickingHeadId = ?", _cursor -> {
      // The cash-on-delivery flag is read as an integer: any nonzero value becomes true, 0 becomes
      // false, and NULL stays null.
      final Integer _cashOnDelivery = __integer(_cursor, "payment_cash_on_delivery");
      // The amount stays null when the column is NULL, instead of the 0 that getFloat would give.
      final Float _sum = _cursor.isNull(__index(_cursor, "payment_sum_amount")) ? null : _cursor.getFloat(__index(_cursor, "payment_sum_amount"));
      return new PickingHeadEntity(_cursor.getInt(__index(_cursor, "pickingHeadId")), __string(_cursor, "erp_head_number"), _sum, __string(_cursor, "payment_method_name"),
          _cashOnDelivery == null ? null : _cashOnDelivery != 0, __string(_cursor, "customer_erp_code"), __string(_cursor, "customer_name"), __string(_cursor, "customer_address"),
          __string(_cursor, "customer_city"), __string(_cursor, "customer_postal_code"), __string(_cursor, "customer_country"), __string(_cursor, "customer_country_code"),
          __string(_cursor, "customer_contact"), __string(_cursor, "customer_phone"), __string(_cursor, "customer_email"), __string(_cursor, "note"), _cursor.getInt(__index(_cursor, "status")));
    }, pickingHeadId);
  }

  @Override
  public PickingPositionEntity getPickingPosition(final int pickingPositionId) {
    // Null when no picking position has this id; the amount is read with getFloat directly.
    return __single("SELECT * FROM picking_position_table WHERE pickingPositionId = ?", _cursor -> new PickingPositionEntity(
        _cursor.getInt(__index(_cursor, "pickingPositionId")), _cursor.getInt(__index(_cursor, "id_picking_head")), __string(_cursor, "product_code"),
        __string(_cursor, "product_name"), __string(_cursor, "product_serial"), __string(_cursor, "note"), _cursor.getFloat(__index(_cursor, "amount"))), pickingPositionId);
  }

  @Override
  public DocumentPositionEntity getDocumentPosition(final int documentPositionId) {
    // Uses the same row reader as getDocumentPositionsFromDocumentHead.
    return __single("SELECT * FROM document_position_table WHERE documentPositionId = ?", DocumentPositionDao_Impl::readPosition, documentPositionId);
  }

  // Only heads in ERP status 901 or 902, as in the query the interface names.
  @Override
  public List<DocumentHeadProofOfDeliveryEntity> getAllDocumentHeadProofOfDeliveriesForWorker(final int workerId, final int signatureStatus) {
    // Only p.* is selected, so readProofOfDelivery sees just the route row columns; the join to
    // the head only filters by its status.
    return __list("SELECT p.* FROM document_head_proof_of_delivery_table p INNER JOIN document_head_table h ON h.documentHeadId = p.id_document_head WHERE p.id_worker_assignee = ? AND p.signature_status = ? AND (h.status = 901 OR h.status = 902)",
        QueryDao_Impl::readProofOfDelivery, workerId, signatureStatus);
  }

  @Override
  public DocumentHeadProofOfDeliveryEntity getRoutePlanDocument(final int routePlanId, final int documentHeadId) {
    // There is no LIMIT; if several rows share this route and head pair, __single returns the
    // first one SQLite yields.
    return __single("SELECT * FROM document_head_proof_of_delivery_table WHERE id_route_plan = ? AND id_document_head = ?", QueryDao_Impl::readProofOfDelivery, routePlanId, documentHeadId);
  }

  @Override
  public List<DocumentHeadProofOfDeliveryEntity> getAllProofOfDeliveryForDocumentHead(final int routePlanId, final int documentHeadId) {
    // Same filter as getRoutePlanDocument, but returns every matching row instead of the first.
    return __list("SELECT * FROM document_head_proof_of_delivery_table WHERE id_route_plan = ? AND id_document_head = ?", QueryDao_Impl::readProofOfDelivery, routePlanId, documentHeadId);
  }

  @Override
  public List<DocumentHeadProofOfDeliveryEntity> getDocumentHeadProofOfDeliveryForRoute(final int routePlanId) {
    // Every route row of the route, in the order SQLite returns them.
    return __list("SELECT * FROM document_head_proof_of_delivery_table WHERE id_route_plan = ?", QueryDao_Impl::readProofOfDelivery, routePlanId);
  }

  @Override
  public List<DocumentHeadProofOfDeliveryEntity> getAllProofOfDeliveryForRoutePlan(final int routePlanId, final String customerErpCode) {
    // The head join is used only to filter by customer code; the route id fills the HEADS_OF_ROUTE
    // placeholder first.
    return __list("SELECT p.*" + HEADS_OF_ROUTE + " AND h.customer_erp_code = ?", QueryDao_Impl::readProofOfDelivery, routePlanId, customerErpCode);
  }

  @Override
  public List<DocumentHeadProofOfDeliveryEntity> getAllProofOfDeliveryForRoutePlan(final int routePlanId, final String customerErpCode, final String customerAddress,
      final String customerPostalCode, final String customerContact) {
    // Like the customer variant of getOrdersForCustomerOnRoute, customer_contact is compared with
    // IS, so a null contact matches heads with a NULL contact.
    return __list("SELECT p.*" + HEADS_OF_ROUTE + " AND h.customer_erp_code = ? AND h.customer_address = ? AND h.customer_postal_code = ? AND h.customer_contact IS ?",
        QueryDao_Impl::readProofOfDelivery, routePlanId, customerErpCode, customerAddress, customerPostalCode, customerContact);
  }

  @Override
  public int checkIfCustomerAlreadySigned(final String customerErpCode, final int status) {
    // Counts the customer's route rows, across all routes, whose signature_status differs from the
    // given status. Example: rows with statuses 1, 1 and 0, and status 1, give 1.
    final Integer _result = __single("SELECT COUNT(*) FROM document_head_proof_of_delivery_table p INNER JOIN document_head_table h ON h.documentHeadId = p.id_document_head WHERE h.customer_erp_code = ? AND p.signature_status != ?",
        _cursor -> _cursor.getInt(0), customerErpCode, status);
    return _result == null ? 0 : _result;
  }

  @Override
  public List<RoutePlanEntity> getRoutePlansOlderThanToday(final String dateTime, final int idWorker) {
    // route_date is compared as text with <=, so the order is only chronological when dateTime
    // uses the same zero-padded format as the stored dates. Routes dated exactly dateTime are
    // included.
    return __list("SELECT * FROM route_plan_table WHERE route_date <= ? AND id_worker = ?", QueryDao_Impl::readRoutePlan, dateTime, idWorker);
  }

  @Override
  public List<ContactsOfCustomerPOJO> getContactsOfCustomer(final String customerErpCode) {
    // Contacts are sorted by last name, then by first name.
    return __list("SELECT * FROM customer_contact_table WHERE customer_erp_code = ? ORDER BY contact_last_name, contact_name", _cursor -> new ContactsOfCustomerPOJO(
        _cursor.getInt(__index(_cursor, "customerContactId")), __string(_cursor, "customer_erp_code"), __string(_cursor, "contact_name"), __string(_cursor, "contact_last_name"),
        __string(_cursor, "contact_email"), __string(_cursor, "contact_phone"), __string(_cursor, "contact_mobile_phone"), __string(_cursor, "contact_function"),
        __string(_cursor, "contact_address"), __string(_cursor, "contact_note")), customerErpCode);
  }

  @Override
  public void updateScannedCourierPackageNumbers(final int documentHeadId, final String scannedCourierPackageNumbers) {
    // Sets one column of one head in its own transaction; an unknown id changes no rows and raises
    // no error.
    __update("UPDATE document_head_table SET scanned_courier_package_numbers = ? WHERE documentHeadId = ?", scannedCourierPackageNumbers, documentHeadId);
  }

  @Override
  public void updateCourierPackageNumber(final int documentHeadId, final String courierPackageNumber) {
    // Same as updateScannedCourierPackageNumbers, but for the courier package number column.
    __update("UPDATE document_head_table SET courier_package_number = ? WHERE documentHeadId = ?", courierPackageNumber, documentHeadId);
  }

  // region statements and rows

  // Binds the arguments in placeholder order: Integer as a long, String as text, null as NULL.
  private static void __bind(SupportSQLiteProgram _statement, Object[] _args) {
    // Placeholder indexes start at 1, so argument i goes to index i + 1. Only Integer is bound as
    // a number; any other non-null type, such as Long or Float, is bound as the text from its
    // toString.
    for (int _i = 0; _i < _args.length; _i++) {
      if (_args[_i] == null) {
        _statement.bindNull(_i + 1);
      } else if (_args[_i] instanceof Integer) {
        _statement.bindLong(_i + 1, (Integer) _args[_i]);
      } else {
        _statement.bindString(_i + 1, _args[_i].toString());
      }
    }
  }

  // Takes a pooled query, binds the arguments and runs it. The result list is sized from the row
  // count, and the reader is called once per row. The finally block closes the cursor and returns
  // the statement to the pool, even if a reader throws.
  private <T> List<T> __list(String _sql, RowReader<T> _reader, Object... _args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
    __bind(_statement, _args);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_reader.read(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the whole result and keeps the first row, or null when it is empty; callers add LIMIT 1
  // where many rows could match.
  private <T> T __single(String _sql, RowReader<T> _reader, Object... _args) {
    final List<T> _result = __list(_sql, _reader, _args);
    return _result.isEmpty() ? null : _result.get(0);
  }

  // Compiles a new statement on each call, binds it and runs it in a transaction that rolls back
  // if execution throws. The number of affected rows is ignored.
  private void __update(String _sql, Object... _args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    __bind(_stmt, _args);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private static int __index(Cursor _cursor, String _column) {
    // Throws when the cursor lacks the column, so a query missing an alias a reader expects fails
    // instead of reading another column.
    return CursorUtil.getColumnIndexOrThrow(_cursor, _column);
  }

  private static String __string(Cursor _cursor, String _column) {
    final int _index = __index(_cursor, _column);
    // The NULL check comes first, because getString on a NULL column cannot tell NULL apart from a
    // stored value.
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  private static Integer __integer(Cursor _cursor, String _column) {
    final int _index = __index(_cursor, _column);
    // Keeps NULL as null, where getInt alone would give 0.
    return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
  }

  // Maximum weight and volume stay null when their columns are NULL.
  private static TruckEntity readTruck(Cursor _cursor) {
    final int _weight = __index(_cursor, "maximal_weight");
    final int _volume = __index(_cursor, "maximal_volume");
    return new TruckEntity(_cursor.getInt(__index(_cursor, "truckId")), __string(_cursor, "name"), __string(_cursor, "registry_number"), __string(_cursor, "description"),
        _cursor.isNull(_weight) ? null : _cursor.getFloat(_weight), _cursor.isNull(_volume) ? null : _cursor.getFloat(_volume));
  }

  // Shared by getRoutePlan and getRoutePlansOlderThanToday.
  private static RoutePlanEntity readRoutePlan(Cursor _cursor) {
    return new RoutePlanEntity(_cursor.getInt(__index(_cursor, "routePlanId")), _cursor.getInt(__index(_cursor, "id_worker")), _cursor.getInt(__index(_cursor, "id_truck")),
        __string(_cursor, "name"), __string(_cursor, "route_date"));
  }

  // Reads the aliases that ROUTE_INFORMATION defines; the package totals are already turned from
  // NULL into 0 in the SQL.
  private static RouteInformationPOJO readRouteInformation(Cursor _cursor) {
    return new RouteInformationPOJO(_cursor.getInt(__index(_cursor, "routePlanId")), __string(_cursor, "name"), __string(_cursor, "route_date"),
        _cursor.getInt(__index(_cursor, "num_of_orders")), _cursor.getInt(__index(_cursor, "num_of_packages")), _cursor.getInt(__index(_cursor, "num_of_confirmed_packages")),
        __integer(_cursor, "number_of_orders_with_upload_status"));
  }

  // Shared by the grouped and per-document customer queries. In the grouped form document_head_id
  // is NULL, so it is read as null.
  private static CustomerOnRoutePOJO readCustomerOnRoute(Cursor _cursor) {
    return new CustomerOnRoutePOJO(_cursor.getInt(__index(_cursor, "number_of_packages")), _cursor.getInt(__index(_cursor, "number_of_confirmed_packages")),
        __string(_cursor, "customer_erp_code"), __string(_cursor, "customer_name"), __string(_cursor, "customer_address"), __string(_cursor, "customer_city"),
        __string(_cursor, "customer_postal_code"), __string(_cursor, "customer_country"), __string(_cursor, "customer_country_code"), __string(_cursor, "customer_contact"),
        __string(_cursor, "customer_phone"), __string(_cursor, "customer_email"), __integer(_cursor, "number_of_orders"), __integer(_cursor, "number_of_orders_with_upload_status"),
        __integer(_cursor, "signature_status"), __string(_cursor, "created_date_time"), __integer(_cursor, "document_head_id"));
  }

  // Reads the aliases that ORDERS defines; documentHeadId is the alias of p.id_document_head.
  private static OrderOfCustomerOnRoutePOJO readOrder(Cursor _cursor) {
    return new OrderOfCustomerOnRoutePOJO(_cursor.getInt(__index(_cursor, "documentHeadId")), _cursor.getInt(__index(_cursor, "id_route_plan")),
        _cursor.getInt(__index(_cursor, "number_of_packages")), _cursor.getInt(__index(_cursor, "packages_confirmed")), __string(_cursor, "wms_head_number"),
        __string(_cursor, "erp_head_number"), __integer(_cursor, "status"), __integer(_cursor, "signature_status"), __integer(_cursor, "upload_status"),
        __string(_cursor, "note"), __string(_cursor, "courier_package_number"), __string(_cursor, "scanned_courier_package_numbers"), __string(_cursor, "delivery_note"));
  }

  // number_of_packages stays null when the column is NULL; status is read with getInt.
  private static DocumentHeadEntity readDocumentHead(Cursor _cursor) {
    return new DocumentHeadEntity(_cursor.getInt(__index(_cursor, "documentHeadId")), __string(_cursor, "wms_head_number"), __string(_cursor, "erp_head_number"),
        __integer(_cursor, "number_of_packages"), __string(_cursor, "customer_erp_code"), __string(_cursor, "customer_name"), __string(_cursor, "customer_address"),
        __string(_cursor, "customer_city"), __string(_cursor, "customer_postal_code"), __string(_cursor, "customer_country"), __string(_cursor, "customer_country_code"),
        __string(_cursor, "customer_contact"), __string(_cursor, "customer_phone"), __string(_cursor, "customer_email"), __string(_cursor, "note"), _cursor.getInt(__index(_cursor, "status")));
  }

  private static DocumentHeadProofOfDeliveryEntity readProofOfDelivery(Cursor _cursor) {
    // The receiver signature is read as a blob, and a NULL column stays null.
    final int _signature = __index(_cursor, "receiver_signature");
    return new DocumentHeadProofOfDeliveryEntity(_cursor.getInt(__index(_cursor, "id_route_plan")), _cursor.getInt(__index(_cursor, "id_document_head")),
        _cursor.getInt(__index(_cursor, "id_worker_assignee")), __integer(_cursor, "id_worker_create"), __string(_cursor, "created_date_time"),
        __integer(_cursor, "id_worker_close"), __string(_cursor, "closed_date_time"), __string(_cursor, "receiver_name"),
        _cursor.isNull(_signature) ? null : _cursor.getBlob(_signature), __string(_cursor, "delivered_date_time"), __string(_cursor, "gps_latitude"),
        __string(_cursor, "gps_longitude"), __string(_cursor, "delivery_note"), _cursor.getInt(__index(_cursor, "signature_status")),
        _cursor.getInt(__index(_cursor, "upload_status")), _cursor.getInt(__index(_cursor, "packages_confirmed")), _cursor.getInt(__index(_cursor, "delivery_order")),
        __string(_cursor, "contact_name"), __string(_cursor, "contact_email"));
  }

  // endregion

  public static List<Class<?>> getRequiredConverters() {
    // None of the entities here needs a Room type converter, so the list is empty.
    return Collections.emptyList();
  }
}
