/*
 * Maps PickingHeadEntity objects to and from rows of picking_head_table through one RoomDatabase.
 * The constructor builds three statement adapters for insert, delete and update, and the insert
 * and update adapters bind the same 17 values in the same order. The insert, delete and update
 * methods each wrap one adapter call in a transaction that commits only if that call returns
 * without throwing. The two queries bind an int key into a pooled RoomSQLiteQuery and find each
 * column's position by name. They then rebuild entities field by field, turning SQL NULL into Java
 * null and stored integers into Boolean, and always close the cursor and release the statement in
 * finally.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.garleno.moboswms.ProofOfDelivery.Entities.PickingHeadEntity;

/**
 * Implements PickingHeadDao on top of the RoomDatabase passed to the constructor; the adapters are
 * created once there and reused for every later write.
 */
@SuppressWarnings("unchecked")
public final class PickingHeadDao_Impl implements PickingHeadDao {
  /**
   * Every adapter, transaction and query in this class runs on this one database instance, so the
   * transaction calls in the write methods and the adapter statements apply to the same
   * connection.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the 17-column INSERT; its bind positions must follow the column order in its
   * SQL text.
   */
  private final EntityInsertionAdapter<PickingHeadEntity> __insertionAdapterOfPickingHeadEntity;

  /**
   * Deletes by primary key only, so every field except the id is ignored when deleting.
   */
  private final EntityDeletionOrUpdateAdapter<PickingHeadEntity> __deletionAdapterOfPickingHeadEntity;

  /**
   * Rewrites all 17 columns of the row whose key equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<PickingHeadEntity> __updateAdapterOfPickingHeadEntity;

  public PickingHeadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPickingHeadEntity = new EntityInsertionAdapter<PickingHeadEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity with id 0 gets its key from the
        // table, while any other id is inserted as given; OR ABORT makes a constraint conflict
        // such as a duplicate id throw and undo this statement.
        return "INSERT OR ABORT INTO `picking_head_table` (`pickingHeadId`,`erp_head_number`,`payment_sum_amount`,`payment_method_name`,`payment_cash_on_delivery`,`customer_erp_code`,`customer_name`,`customer_address`,`customer_city`,`customer_postal_code`,`customer_country`,`customer_country_code`,`customer_contact`,`customer_phone`,`customer_email`,`note`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PickingHeadEntity value) {
        // Parameter numbers 1 to 17 follow the column list in createQuery one for one; moving a
        // column in either place without the other would store values in the wrong columns.
        stmt.bindLong(1, value.getPickingHeadId());
        // Each nullable field is checked first because the bind calls take primitive values or
        // non-null strings, so a null must be written with bindNull instead.
        if (value.getErpHeadNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getErpHeadNumber());
        }
        if (value.getPaymentSumAmount() == null) {
          stmt.bindNull(3);
        } else {
          // The amount is widened to double for binding, so a stored value like 12.5 is written as
          // the REAL 12.5.
          stmt.bindDouble(3, value.getPaymentSumAmount());
        }
        if (value.getPaymentMethodName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPaymentMethodName());
        }
        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1, false
        // becomes 0, and null stays SQL NULL.
        final Integer _tmp;
        if (value.getPaymentCashOnDelivery() == null) {
          _tmp = null;
        } else {
          _tmp = value.getPaymentCashOnDelivery() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getCustomerErpCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCustomerErpCode());
        }
        if (value.getCustomerName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCustomerName());
        }
        if (value.getCustomerAddress() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCustomerAddress());
        }
        if (value.getCustomerCity() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCustomerCity());
        }
        if (value.getCustomerPostalCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCustomerPostalCode());
        }
        if (value.getCustomerCountry() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCustomerCountry());
        }
        if (value.getCustomerCountryCode() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCustomerCountryCode());
        }
        if (value.getCustomerContact() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCustomerContact());
        }
        if (value.getCustomerPhone() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCustomerPhone());
        }
        if (value.getCustomerEmail() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCustomerEmail());
        }
        if (value.getNote() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getNote());
        }
        // Status is bound with no null check, so the entity always supplies a value for it.
        stmt.bindLong(17, value.getStatus());
      }
    };
    this.__deletionAdapterOfPickingHeadEntity = new EntityDeletionOrUpdateAdapter<PickingHeadEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is matched; if no row has that id, the statement changes nothing
        // and no error is raised.
        return "DELETE FROM `picking_head_table` WHERE `pickingHeadId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PickingHeadEntity value) {
        // The single parameter is the entity's id, the same value used as the key in the insert
        // and update statements.
        stmt.bindLong(1, value.getPickingHeadId());
      }
    };
    this.__updateAdapterOfPickingHeadEntity = new EntityDeletionOrUpdateAdapter<PickingHeadEntity>(__db) {
      @Override
      public String createQuery() {
        // The key appears twice, once in SET and once in WHERE; both are bound from the same
        // getter, so an update never moves a row to a new id.
        return "UPDATE OR ABORT `picking_head_table` SET `pickingHeadId` = ?,`erp_head_number` = ?,`payment_sum_amount` = ?,`payment_method_name` = ?,`payment_cash_on_delivery` = ?,`customer_erp_code` = ?,`customer_name` = ?,`customer_address` = ?,`customer_city` = ?,`customer_postal_code` = ?,`customer_country` = ?,`customer_country_code` = ?,`customer_contact` = ?,`customer_phone` = ?,`customer_email` = ?,`note` = ?,`status` = ? WHERE `pickingHeadId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PickingHeadEntity value) {
        // Parameters 1 to 17 mirror the insert binding exactly, including the null handling and
        // the Boolean-to-integer step; parameter 18 is the WHERE key.
        stmt.bindLong(1, value.getPickingHeadId());
        if (value.getErpHeadNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getErpHeadNumber());
        }
        if (value.getPaymentSumAmount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getPaymentSumAmount());
        }
        if (value.getPaymentMethodName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPaymentMethodName());
        }
        // Same conversion as on insert: Boolean true or false becomes 1 or 0, and null becomes SQL
        // NULL, so the read path can restore all three states.
        final Integer _tmp;
        if (value.getPaymentCashOnDelivery() == null) {
          _tmp = null;
        } else {
          _tmp = value.getPaymentCashOnDelivery() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getCustomerErpCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCustomerErpCode());
        }
        if (value.getCustomerName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCustomerName());
        }
        if (value.getCustomerAddress() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCustomerAddress());
        }
        if (value.getCustomerCity() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCustomerCity());
        }
        if (value.getCustomerPostalCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCustomerPostalCode());
        }
        if (value.getCustomerCountry() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCustomerCountry());
        }
        if (value.getCustomerCountryCode() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCustomerCountryCode());
        }
        if (value.getCustomerContact() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCustomerContact());
        }
        if (value.getCustomerPhone() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCustomerPhone());
        }
        if (value.getCustomerEmail() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCustomerEmail());
        }
        if (value.getNote() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getNote());
        }
        stmt.bindLong(17, value.getStatus());
        // Binds the WHERE key. For example, an entity with id 7 binds 7 at both 1 and 18, so only
        // row 7 is rewritten and it keeps key 7.
        stmt.bindLong(18, value.getPickingHeadId());
      }
    };
  }

  @Override
  public void insert(final PickingHeadEntity pickingHeadEntity) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The transaction makes the insert all-or-nothing and lets it join an outer transaction
    // already open on this thread.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPickingHeadEntity.insert(pickingHeadEntity);
      // Marked successful only after the adapter returns; if it throws, for example on a duplicate
      // id under OR ABORT, this line is skipped and the work is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure, so the transaction never stays open; it commits only if
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PickingHeadEntity pickingHeadEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The rows-affected count returned by handle is not used, so deleting a row that does not
      // exist looks the same to the caller as deleting one that does.
      __deletionAdapterOfPickingHeadEntity.handle(pickingHeadEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PickingHeadEntity pickingHeadEntity) {
    // Same guard and transaction pattern as insert: the write either commits whole or is rolled
    // back when the adapter throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the affected-row count is discarded, so updating an id with no matching
      // row silently changes nothing.
      __updateAdapterOfPickingHeadEntity.handle(pickingHeadEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the heads linked to the given route through route_plan_picking_table, or an empty
   * list when none is linked. There is no ORDER BY, so their order is not defined.
   */
  @Override
  public List<PickingHeadEntity> getPickingHeadsFromRoutePlan(final int routeID) {
    // SELECT * returns the columns of both joined tables, and each matching link row yields one
    // entity, so a head linked more than once to the same route appears more than once.
    final String _sql = "SELECT * FROM picking_head_table LEFT JOIN route_plan_picking_table ON picking_head_table.pickingHeadId = route_plan_picking_table.pickingHeadId WHERE route_plan_picking_table.routePlanId = ?";
    // Takes a statement with room for one argument from Room's shared pool; it must be returned
    // with release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The route id fills the only placeholder, the routePlanId comparison in the WHERE clause.
    _statement.bindLong(_argIndex, routeID);
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than a copied one, and null means no cancellation
    // signal, so the query runs to completion on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column makes
      // getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfPickingHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickingHeadId");
      final int _cursorIndexOfErpHeadNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "erp_head_number");
      final int _cursorIndexOfPaymentSumAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_sum_amount");
      final int _cursorIndexOfPaymentMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_name");
      final int _cursorIndexOfPaymentCashOnDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_cash_on_delivery");
      final int _cursorIndexOfCustomerErpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_erp_code");
      final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
      final int _cursorIndexOfCustomerAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_address");
      final int _cursorIndexOfCustomerCity = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_city");
      final int _cursorIndexOfCustomerPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_postal_code");
      final int _cursorIndexOfCustomerCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_country");
      final int _cursorIndexOfCustomerCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_country_code");
      final int _cursorIndexOfCustomerContact = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_contact");
      final int _cursorIndexOfCustomerPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_phone");
      final int _cursorIndexOfCustomerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_email");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPickingHeadId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "pickingHeadId");
      // The list is sized to the row count up front, so with zero rows it is returned empty rather
      // than null.
      final List<PickingHeadEntity> _result = new ArrayList<PickingHeadEntity>(_cursor.getCount());
      // Each row becomes one entity, and each step copies the values out of the cursor before it
      // moves to the next row.
      while(_cursor.moveToNext()) {
        final PickingHeadEntity _item;
        final int _tmpPickingHeadId;
        _tmpPickingHeadId = _cursor.getInt(_cursorIndexOfPickingHeadId);
        final String _tmpErpHeadNumber;
        // A NULL column yields a null field; reading it with getString directly would also give
        // null, but the explicit isNull check keeps every field's handling uniform.
        if (_cursor.isNull(_cursorIndexOfErpHeadNumber)) {
          _tmpErpHeadNumber = null;
        } else {
          _tmpErpHeadNumber = _cursor.getString(_cursorIndexOfErpHeadNumber);
        }
        final Float _tmpPaymentSumAmount;
        if (_cursor.isNull(_cursorIndexOfPaymentSumAmount)) {
          _tmpPaymentSumAmount = null;
        } else {
          _tmpPaymentSumAmount = _cursor.getFloat(_cursorIndexOfPaymentSumAmount);
        }
        final String _tmpPaymentMethodName;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodName)) {
          _tmpPaymentMethodName = null;
        } else {
          _tmpPaymentMethodName = _cursor.getString(_cursorIndexOfPaymentMethodName);
        }
        final Boolean _tmpPaymentCashOnDelivery;
        final Integer _tmp;
        // The flag is read in two steps so that SQL NULL can stay null instead of becoming false.
        if (_cursor.isNull(_cursorIndexOfPaymentCashOnDelivery)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPaymentCashOnDelivery);
        }
        // Any nonzero value counts as true: 1 or 2 gives true, 0 gives false, and NULL gives null.
        _tmpPaymentCashOnDelivery = _tmp == null ? null : _tmp != 0;
        final String _tmpCustomerErpCode;
        if (_cursor.isNull(_cursorIndexOfCustomerErpCode)) {
          _tmpCustomerErpCode = null;
        } else {
          _tmpCustomerErpCode = _cursor.getString(_cursorIndexOfCustomerErpCode);
        }
        final String _tmpCustomerName;
        if (_cursor.isNull(_cursorIndexOfCustomerName)) {
          _tmpCustomerName = null;
        } else {
          _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
        }
        final String _tmpCustomerAddress;
        if (_cursor.isNull(_cursorIndexOfCustomerAddress)) {
          _tmpCustomerAddress = null;
        } else {
          _tmpCustomerAddress = _cursor.getString(_cursorIndexOfCustomerAddress);
        }
        final String _tmpCustomerCity;
        if (_cursor.isNull(_cursorIndexOfCustomerCity)) {
          _tmpCustomerCity = null;
        } else {
          _tmpCustomerCity = _cursor.getString(_cursorIndexOfCustomerCity);
        }
        final String _tmpCustomerPostalCode;
        if (_cursor.isNull(_cursorIndexOfCustomerPostalCode)) {
          _tmpCustomerPostalCode = null;
        } else {
          _tmpCustomerPostalCode = _cursor.getString(_cursorIndexOfCustomerPostalCode);
        }
        final String _tmpCustomerCountry;
        if (_cursor.isNull(_cursorIndexOfCustomerCountry)) {
          _tmpCustomerCountry = null;
        } else {
          _tmpCustomerCountry = _cursor.getString(_cursorIndexOfCustomerCountry);
        }
        final String _tmpCustomerCountryCode;
        if (_cursor.isNull(_cursorIndexOfCustomerCountryCode)) {
          _tmpCustomerCountryCode = null;
        } else {
          _tmpCustomerCountryCode = _cursor.getString(_cursorIndexOfCustomerCountryCode);
        }
        final String _tmpCustomerContact;
        if (_cursor.isNull(_cursorIndexOfCustomerContact)) {
          _tmpCustomerContact = null;
        } else {
          _tmpCustomerContact = _cursor.getString(_cursorIndexOfCustomerContact);
        }
        final String _tmpCustomerPhone;
        if (_cursor.isNull(_cursorIndexOfCustomerPhone)) {
          _tmpCustomerPhone = null;
        } else {
          _tmpCustomerPhone = _cursor.getString(_cursorIndexOfCustomerPhone);
        }
        final String _tmpCustomerEmail;
        if (_cursor.isNull(_cursorIndexOfCustomerEmail)) {
          _tmpCustomerEmail = null;
        } else {
          _tmpCustomerEmail = _cursor.getString(_cursorIndexOfCustomerEmail);
        }
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final int _tmpStatus;
        // Status is read with getInt and no null check, so a NULL status would come back as 0.
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpPickingHeadId_1;
        _tmpPickingHeadId_1 = _cursor.getInt(_cursorIndexOfPickingHeadId_1);
        // Constructor arguments follow the same column order as the insert binding; the order must
        // match the PickingHeadEntity constructor's parameters.
        _item = new PickingHeadEntity(_tmpPickingHeadId,_tmpErpHeadNumber,_tmpPaymentSumAmount,_tmpPaymentMethodName,_tmpPaymentCashOnDelivery,_tmpCustomerErpCode,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerCity,_tmpCustomerPostalCode,_tmpCustomerCountry,_tmpCustomerCountryCode,_tmpCustomerContact,_tmpCustomerPhone,_tmpCustomerEmail,_tmpNote,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, and both happen even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PickingHeadEntity getPickingHead(final int pickingHeadId) {
    // Looks up a single head by primary key in picking_head_table alone, with no join.
    final String _sql = "SELECT * FROM picking_head_table WHERE pickingHeadId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pickingHeadId);
    // Same Room check as in the write methods, done before the query touches the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Name lookups happen before moveToFirst, so a schema that lacks a column fails even when no
      // row matches.
      final int _cursorIndexOfPickingHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickingHeadId");
      final int _cursorIndexOfErpHeadNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "erp_head_number");
      final int _cursorIndexOfPaymentSumAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_sum_amount");
      final int _cursorIndexOfPaymentMethodName = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_method_name");
      final int _cursorIndexOfPaymentCashOnDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_cash_on_delivery");
      final int _cursorIndexOfCustomerErpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_erp_code");
      final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
      final int _cursorIndexOfCustomerAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_address");
      final int _cursorIndexOfCustomerCity = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_city");
      final int _cursorIndexOfCustomerPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_postal_code");
      final int _cursorIndexOfCustomerCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_country");
      final int _cursorIndexOfCustomerCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_country_code");
      final int _cursorIndexOfCustomerContact = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_contact");
      final int _cursorIndexOfCustomerPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_phone");
      final int _cursorIndexOfCustomerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_email");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final PickingHeadEntity _result;
      // Only the first row is read; any further rows the cursor holds are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpPickingHeadId;
        _tmpPickingHeadId = _cursor.getInt(_cursorIndexOfPickingHeadId);
        final String _tmpErpHeadNumber;
        if (_cursor.isNull(_cursorIndexOfErpHeadNumber)) {
          _tmpErpHeadNumber = null;
        } else {
          _tmpErpHeadNumber = _cursor.getString(_cursorIndexOfErpHeadNumber);
        }
        final Float _tmpPaymentSumAmount;
        if (_cursor.isNull(_cursorIndexOfPaymentSumAmount)) {
          _tmpPaymentSumAmount = null;
        } else {
          _tmpPaymentSumAmount = _cursor.getFloat(_cursorIndexOfPaymentSumAmount);
        }
        final String _tmpPaymentMethodName;
        if (_cursor.isNull(_cursorIndexOfPaymentMethodName)) {
          _tmpPaymentMethodName = null;
        } else {
          _tmpPaymentMethodName = _cursor.getString(_cursorIndexOfPaymentMethodName);
        }
        final Boolean _tmpPaymentCashOnDelivery;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPaymentCashOnDelivery)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPaymentCashOnDelivery);
        }
        // Same mapping as the list query: nonzero becomes true, 0 becomes false, and NULL becomes
        // null.
        _tmpPaymentCashOnDelivery = _tmp == null ? null : _tmp != 0;
        final String _tmpCustomerErpCode;
        if (_cursor.isNull(_cursorIndexOfCustomerErpCode)) {
          _tmpCustomerErpCode = null;
        } else {
          _tmpCustomerErpCode = _cursor.getString(_cursorIndexOfCustomerErpCode);
        }
        final String _tmpCustomerName;
        if (_cursor.isNull(_cursorIndexOfCustomerName)) {
          _tmpCustomerName = null;
        } else {
          _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
        }
        final String _tmpCustomerAddress;
        if (_cursor.isNull(_cursorIndexOfCustomerAddress)) {
          _tmpCustomerAddress = null;
        } else {
          _tmpCustomerAddress = _cursor.getString(_cursorIndexOfCustomerAddress);
        }
        final String _tmpCustomerCity;
        if (_cursor.isNull(_cursorIndexOfCustomerCity)) {
          _tmpCustomerCity = null;
        } else {
          _tmpCustomerCity = _cursor.getString(_cursorIndexOfCustomerCity);
        }
        final String _tmpCustomerPostalCode;
        if (_cursor.isNull(_cursorIndexOfCustomerPostalCode)) {
          _tmpCustomerPostalCode = null;
        } else {
          _tmpCustomerPostalCode = _cursor.getString(_cursorIndexOfCustomerPostalCode);
        }
        final String _tmpCustomerCountry;
        if (_cursor.isNull(_cursorIndexOfCustomerCountry)) {
          _tmpCustomerCountry = null;
        } else {
          _tmpCustomerCountry = _cursor.getString(_cursorIndexOfCustomerCountry);
        }
        final String _tmpCustomerCountryCode;
        if (_cursor.isNull(_cursorIndexOfCustomerCountryCode)) {
          _tmpCustomerCountryCode = null;
        } else {
          _tmpCustomerCountryCode = _cursor.getString(_cursorIndexOfCustomerCountryCode);
        }
        final String _tmpCustomerContact;
        if (_cursor.isNull(_cursorIndexOfCustomerContact)) {
          _tmpCustomerContact = null;
        } else {
          _tmpCustomerContact = _cursor.getString(_cursorIndexOfCustomerContact);
        }
        final String _tmpCustomerPhone;
        if (_cursor.isNull(_cursorIndexOfCustomerPhone)) {
          _tmpCustomerPhone = null;
        } else {
          _tmpCustomerPhone = _cursor.getString(_cursorIndexOfCustomerPhone);
        }
        final String _tmpCustomerEmail;
        if (_cursor.isNull(_cursorIndexOfCustomerEmail)) {
          _tmpCustomerEmail = null;
        } else {
          _tmpCustomerEmail = _cursor.getString(_cursorIndexOfCustomerEmail);
        }
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        // Built with the same argument order as in the list query, so both read paths produce
        // identical entities for the same row.
        _result = new PickingHeadEntity(_tmpPickingHeadId,_tmpErpHeadNumber,_tmpPaymentSumAmount,_tmpPaymentMethodName,_tmpPaymentCashOnDelivery,_tmpCustomerErpCode,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerCity,_tmpCustomerPostalCode,_tmpCustomerCountry,_tmpCustomerCountryCode,_tmpCustomerContact,_tmpCustomerPhone,_tmpCustomerEmail,_tmpNote,_tmpStatus);
      } else {
        // No matching id gives null rather than an exception, so callers must check the result
        // before using it.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on every path, including the null result and any exception thrown while
      // mapping.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: every column maps to a built-in type or a Boolean stored as an integer,
   * so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
