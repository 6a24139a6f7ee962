/*
 * Maps DocumentHeadEntity objects to rows of document_head_table and back, through Room's
 * RoomDatabase, statement adapters and cursor helpers. The constructor builds three adapters
 * (insert, delete, update) that all share the one database handle. Each write method runs its
 * adapter inside its own transaction. Each read method binds its arguments to a pooled query,
 * walks the cursor and builds one entity per row, converting SQL NULLs to Java nulls for the
 * nullable columns. Every method is synchronous and blocks the calling thread until the database
 * work is done.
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

import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadEntity;

/**
 * Suppresses the unchecked and deprecation warnings for the whole class, so warnings from the Room
 * API calls below are not reported.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentHeadDao_Impl implements DocumentHeadDao {
  // The single database handle used by all three adapters and both queries; the transactions and
  // queries below all run against it.
  private final RoomDatabase __db;

  // Turns an entity into a bound INSERT statement; only insert() uses it.
  private final EntityInsertionAdapter<DocumentHeadEntity> __insertionAdapterOfDocumentHeadEntity;

  // Binds just the key column of an entity into a DELETE; only delete() uses it.
  private final EntityDeletionOrUpdateAdapter<DocumentHeadEntity> __deletionAdapterOfDocumentHeadEntity;

  // Binds every column plus the key into an UPDATE; only update() uses it.
  private final EntityDeletionOrUpdateAdapter<DocumentHeadEntity> __updateAdapterOfDocumentHeadEntity;

  // The adapters are created once here and reused for every call, so their SQL text and bind order
  // must stay in step with the entity's getters and the table's columns.
  public DocumentHeadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentHeadEntity = new EntityInsertionAdapter<DocumentHeadEntity>(__db) {
      @Override
      public String createQuery() {
        // The key is wrapped in nullif(?, 0), so an entity whose id is 0 is sent with a NULL key
        // and the column's own definition decides the stored value; any other id is stored as
        // given. OR ABORT makes a constraint clash (for example an existing id) fail the statement
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `document_head_table` (`documentHeadId`,`wms_head_number`,`erp_head_number`,`number_of_packages`,`customer_erp_code`,`customer_name`,`customer_address`,`customer_city`,`customer_postal_code`,`customer_country`,`customer_country_code`,`customer_contact`,`customer_phone`,`customer_email`,`note`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentHeadEntity value) {
        // Bind positions follow the column list above: 1 is the key and 16 is status, with the
        // fourteen nullable fields in between.
        stmt.bindLong(1, value.getDocumentHeadId());
        if (value.getWmsHeadNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWmsHeadNumber());
        }
        if (value.getErpHeadNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getErpHeadNumber());
        }
        // The package count is an Integer, so it is checked for null before being unboxed into
        // bindLong; a null is stored as SQL NULL rather than 0.
        if (value.getNumberOfPackages() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getNumberOfPackages());
        }
        if (value.getCustomerErpCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCustomerErpCode());
        }
        if (value.getCustomerName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCustomerName());
        }
        if (value.getCustomerAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCustomerAddress());
        }
        if (value.getCustomerCity() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCustomerCity());
        }
        if (value.getCustomerPostalCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCustomerPostalCode());
        }
        if (value.getCustomerCountry() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCustomerCountry());
        }
        if (value.getCustomerCountryCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCustomerCountryCode());
        }
        if (value.getCustomerContact() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCustomerContact());
        }
        if (value.getCustomerPhone() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCustomerPhone());
        }
        if (value.getCustomerEmail() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCustomerEmail());
        }
        if (value.getNote() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNote());
        }
        // Status is read through an int getter, so it is always bound as a number and is never
        // NULL.
        stmt.bindLong(16, value.getStatus());
      }
    };
    this.__deletionAdapterOfDocumentHeadEntity = new EntityDeletionOrUpdateAdapter<DocumentHeadEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on the key alone, so the other fields of the entity passed to delete()
        // play no part; if no row has that id, nothing is removed.
        return "DELETE FROM `document_head_table` WHERE `documentHeadId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentHeadEntity value) {
        // Only parameter 1 exists here, and it is filled from the entity's id.
        stmt.bindLong(1, value.getDocumentHeadId());
      }
    };
    this.__updateAdapterOfDocumentHeadEntity = new EntityDeletionOrUpdateAdapter<DocumentHeadEntity>(__db) {
      @Override
      public String createQuery() {
        // The key appears twice: once in SET and once in WHERE. The row is found by the entity's
        // current id and every column is overwritten, including those the caller left null. OR
        // ABORT fails the statement on a constraint clash.
        return "UPDATE OR ABORT `document_head_table` SET `documentHeadId` = ?,`wms_head_number` = ?,`erp_head_number` = ?,`number_of_packages` = ?,`customer_erp_code` = ?,`customer_name` = ?,`customer_address` = ?,`customer_city` = ?,`customer_postal_code` = ?,`customer_country` = ?,`customer_country_code` = ?,`customer_contact` = ?,`customer_phone` = ?,`customer_email` = ?,`note` = ?,`status` = ? WHERE `documentHeadId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentHeadEntity value) {
        // Positions 1 to 16 fill the SET list in the same order as the insert adapter uses.
        stmt.bindLong(1, value.getDocumentHeadId());
        if (value.getWmsHeadNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWmsHeadNumber());
        }
        if (value.getErpHeadNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getErpHeadNumber());
        }
        if (value.getNumberOfPackages() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getNumberOfPackages());
        }
        if (value.getCustomerErpCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCustomerErpCode());
        }
        if (value.getCustomerName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCustomerName());
        }
        if (value.getCustomerAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCustomerAddress());
        }
        if (value.getCustomerCity() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCustomerCity());
        }
        if (value.getCustomerPostalCode() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCustomerPostalCode());
        }
        if (value.getCustomerCountry() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCustomerCountry());
        }
        if (value.getCustomerCountryCode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCustomerCountryCode());
        }
        if (value.getCustomerContact() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCustomerContact());
        }
        if (value.getCustomerPhone() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCustomerPhone());
        }
        if (value.getCustomerEmail() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getCustomerEmail());
        }
        if (value.getNote() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNote());
        }
        stmt.bindLong(16, value.getStatus());
        // Position 17 feeds the WHERE clause. Because it reuses the same id that was bound at
        // position 1, update() can never move a row to a new key; a row is only changed in place.
        stmt.bindLong(17, value.getDocumentHeadId());
      }
    };
  }

  // Adds one row. The entity's fields are copied into the statement, and the entity object itself
  // is not modified.
  @Override
  public void insert(final DocumentHeadEntity documentHeadEntity) {
    // Fails fast if this blocking call is made inside one of Room's suspending transactions.
    __db.assertNotSuspendingTransaction();
    // Wrapping the single statement in a transaction means an abort leaves the table as it was.
    // The exception skips setTransactionSuccessful, so endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocumentHeadEntity.insert(documentHeadEntity);
      __db.setTransactionSuccessful();
    } finally {
      // Runs whether or not the insert threw, so the transaction is always closed. It commits only
      // if the success flag was set first.
      __db.endTransaction();
    }
  }

  // Removes the row whose key equals the entity's id, in its own transaction.
  @Override
  public void delete(final DocumentHeadEntity documentHeadEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of affected rows returned by handle is discarded, so a caller cannot tell a
      // missing row from a successful delete.
      __deletionAdapterOfDocumentHeadEntity.handle(documentHeadEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the row with the entity's id. If no such row exists the statement changes nothing,
  // and, as with delete, the affected count is not returned.
  @Override
  public void update(final DocumentHeadEntity documentHeadEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Any constraint failure raised here propagates out before the success flag is set, so the
      // update is rolled back.
      __updateAdapterOfDocumentHeadEntity.handle(documentHeadEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row of the table as a new list, in whatever order SQLite yields them, since the
  // query has no ORDER BY. An empty table gives an empty list, never null.
  @Override
  public List<DocumentHeadEntity> getAllDocuments() {
    final String _sql = "SELECT * from document_head_table";
    // The query has no parameters, hence an argument count of 0. The statement comes from Room's
    // shared pool and must be given back by release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The call runs on the calling thread. The false means no cancellation signal is requested,
    // and null means no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop, and reused for each row.
      // getColumnIndexOrThrow throws if the table lacks a column, so a schema mismatch fails here
      // rather than yielding wrong data.
      final int _cursorIndexOfDocumentHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentHeadId");
      final int _cursorIndexOfWmsHeadNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "wms_head_number");
      final int _cursorIndexOfErpHeadNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "erp_head_number");
      final int _cursorIndexOfNumberOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_packages");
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
      // The list is pre-sized to the cursor's row count, so it does not grow while the rows are
      // added.
      final List<DocumentHeadEntity> _result = new ArrayList<DocumentHeadEntity>(_cursor.getCount());
      // moveToNext starts before the first row and returns false past the last, so every row is
      // visited exactly once and an empty cursor skips the loop.
      while(_cursor.moveToNext()) {
        final DocumentHeadEntity _item;
        final int _tmpDocumentHeadId;
        // The key is read straight as an int with no null check, unlike the nullable columns
        // below.
        _tmpDocumentHeadId = _cursor.getInt(_cursorIndexOfDocumentHeadId);
        final String _tmpWmsHeadNumber;
        if (_cursor.isNull(_cursorIndexOfWmsHeadNumber)) {
          _tmpWmsHeadNumber = null;
        } else {
          _tmpWmsHeadNumber = _cursor.getString(_cursorIndexOfWmsHeadNumber);
        }
        final String _tmpErpHeadNumber;
        if (_cursor.isNull(_cursorIndexOfErpHeadNumber)) {
          _tmpErpHeadNumber = null;
        } else {
          _tmpErpHeadNumber = _cursor.getString(_cursorIndexOfErpHeadNumber);
        }
        final Integer _tmpNumberOfPackages;
        // Each nullable column is tested with isNull before reading. For example, a row whose
        // number_of_packages is NULL yields a null Integer rather than 0, matching how the insert
        // adapter stored it.
        if (_cursor.isNull(_cursorIndexOfNumberOfPackages)) {
          _tmpNumberOfPackages = null;
        } else {
          _tmpNumberOfPackages = _cursor.getInt(_cursorIndexOfNumberOfPackages);
        }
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
        // Status, like the key, is read directly as an int with no null check.
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        // Constructor arguments must follow the entity constructor's parameter order. Swapping two
        // String columns here would compile but silently put the wrong values in the wrong fields.
        _item = new DocumentHeadEntity(_tmpDocumentHeadId,_tmpWmsHeadNumber,_tmpErpHeadNumber,_tmpNumberOfPackages,_tmpCustomerErpCode,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerCity,_tmpCustomerPostalCode,_tmpCustomerCountry,_tmpCustomerCountryCode,_tmpCustomerContact,_tmpCustomerPhone,_tmpCustomerEmail,_tmpNote,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first, then the pooled statement is released. Both run even if a
      // column lookup or a read throws, so the cursor and the pooled statement are never left
      // open.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by key and returns it as an entity, or null when no row has that id.
  @Override
  public DocumentHeadEntity getDocumentHead(final int documentHeadId) {
    final String _sql = "SELECT * FROM document_head_table WHERE documentHeadId = ?";
    // One placeholder means an argument count of 1; the statement is taken from Room's pool just
    // as in getAllDocuments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQL parameters are numbered from 1, so the id fills the single ? in the WHERE clause.
    _statement.bindLong(_argIndex, documentHeadId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDocumentHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentHeadId");
      final int _cursorIndexOfWmsHeadNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "wms_head_number");
      final int _cursorIndexOfErpHeadNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "erp_head_number");
      final int _cursorIndexOfNumberOfPackages = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_packages");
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
      final DocumentHeadEntity _result;
      // Only the first row is read. An empty cursor takes the else branch, and any rows after the
      // first are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpDocumentHeadId;
        _tmpDocumentHeadId = _cursor.getInt(_cursorIndexOfDocumentHeadId);
        final String _tmpWmsHeadNumber;
        if (_cursor.isNull(_cursorIndexOfWmsHeadNumber)) {
          _tmpWmsHeadNumber = null;
        } else {
          _tmpWmsHeadNumber = _cursor.getString(_cursorIndexOfWmsHeadNumber);
        }
        final String _tmpErpHeadNumber;
        if (_cursor.isNull(_cursorIndexOfErpHeadNumber)) {
          _tmpErpHeadNumber = null;
        } else {
          _tmpErpHeadNumber = _cursor.getString(_cursorIndexOfErpHeadNumber);
        }
        final Integer _tmpNumberOfPackages;
        if (_cursor.isNull(_cursorIndexOfNumberOfPackages)) {
          _tmpNumberOfPackages = null;
        } else {
          _tmpNumberOfPackages = _cursor.getInt(_cursorIndexOfNumberOfPackages);
        }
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
        // The entity is built exactly as in getAllDocuments, so both reads return the same fields
        // for a given row.
        _result = new DocumentHeadEntity(_tmpDocumentHeadId,_tmpWmsHeadNumber,_tmpErpHeadNumber,_tmpNumberOfPackages,_tmpCustomerErpCode,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerCity,_tmpCustomerPostalCode,_tmpCustomerCountry,_tmpCustomerCountryCode,_tmpCustomerContact,_tmpCustomerPhone,_tmpCustomerEmail,_tmpNote,_tmpStatus);
      } else {
        // A missing id is reported by a null return rather than an exception, so callers must
        // check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps directly to int, Integer or String, so no type
  // converters are needed to read or write this table.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
