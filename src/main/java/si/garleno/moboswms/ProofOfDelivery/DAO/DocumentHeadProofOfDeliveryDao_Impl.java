/*
 * Stores proof-of-delivery records in the SQLite table document_head_proof_of_delivery_table
 * through the Room library, implementing DocumentHeadProofOfDeliveryDao. The constructor builds
 * three statement adapters for insert, delete and update, all tied to one RoomDatabase, and each
 * write method wraps its adapter call in a transaction. Insert and update bind the entity's 19
 * columns in one fixed order, with positions 18 and 19 filled by the shared __bindContact helper,
 * and update binds the two ids again as positions 20 and 21 for its WHERE clause. The two read
 * methods turn cursor rows back into entities through the 19-argument constructor, reading the
 * contact columns through __contact. Every read and write first asserts it is not running inside a
 * suspending transaction.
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

import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentHeadProofOfDeliveryDao_Impl implements DocumentHeadProofOfDeliveryDao {
  // Shared by all three adapters and by every method here; it supplies the transactions, the
  // suspending-transaction check and query execution.
  private final RoomDatabase __db;

  // With ABORT, a constraint violation such as a duplicate key makes the insert throw instead of
  // replacing or skipping the existing row.
  private final EntityInsertionAdapter<DocumentHeadProofOfDeliveryEntity> __insertionAdapterOfDocumentHeadProofOfDeliveryEntity;

  // Matches rows only by the route plan id and document head id pair; every other field of the
  // passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<DocumentHeadProofOfDeliveryEntity> __deletionAdapterOfDocumentHeadProofOfDeliveryEntity;

  // Rewrites all 19 columns of the row whose route plan id and document head id match the passed
  // entity.
  private final EntityDeletionOrUpdateAdapter<DocumentHeadProofOfDeliveryEntity> __updateAdapterOfDocumentHeadProofOfDeliveryEntity;

  // Each adapter pairs an SQL string from createQuery with a bind method that fills that string's
  // placeholders from one entity.
  public DocumentHeadProofOfDeliveryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentHeadProofOfDeliveryEntity = new EntityInsertionAdapter<DocumentHeadProofOfDeliveryEntity>(__db) {
      @Override
      public String createQuery() {
        // The order of this column list sets the placeholder positions that bind fills, so adding
        // or reordering a column means shifting the indices in bind, in __bindContact and in the
        // update statement's bind as well.
        return "INSERT OR ABORT INTO `document_head_proof_of_delivery_table` (`id_route_plan`,`id_document_head`,`id_worker_assignee`,`id_worker_create`,`created_date_time`,`id_worker_close`,`closed_date_time`,`receiver_name`,`receiver_signature`,`delivered_date_time`,`gps_latitude`,`gps_longitude`,`delivery_note`,`signature_status`,`upload_status`,`packages_confirmed`,`delivery_order`,`contact_name`,`contact_email`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          DocumentHeadProofOfDeliveryEntity value) {
        // These three ids are bound with no null check, matching the read methods, which pass them
        // to the constructor as primitive ints.
        stmt.bindLong(1, value.getRoutePlanId());
        stmt.bindLong(2, value.getDocumentHeadId());
        stmt.bindLong(3, value.getWorkerAssigneeId());
        // Each nullable field is checked first so that a missing value is stored as SQL NULL
        // instead of being handed to bindLong or bindString, which need a real value.
        if (value.getWorkerCreateId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getWorkerCreateId());
        }
        if (value.getCreatedDateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreatedDateTime());
        }
        if (value.getWorkerCloseId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getWorkerCloseId());
        }
        if (value.getClosedDateTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClosedDateTime());
        }
        if (value.getReceiverName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReceiverName());
        }
        if (value.getReceiverSignature() == null) {
          stmt.bindNull(9);
        } else {
          // The signature is stored as raw bytes in a BLOB column, and the read methods return it
          // through getBlob.
          stmt.bindBlob(9, value.getReceiverSignature());
        }
        if (value.getDeliveredDateTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeliveredDateTime());
        }
        if (value.getGpsLatitude() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGpsLatitude());
        }
        if (value.getGpsLongitude() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGpsLongitude());
        }
        if (value.getDeliveryNote() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDeliveryNote());
        }
        // The two status fields, the confirmed-package count and the delivery order have no NULL
        // case and are always bound as numbers.
        stmt.bindLong(14, value.getSignatureStatus());
        stmt.bindLong(15, value.getUploadStatus());
        stmt.bindLong(16, value.getPackagesConfirmed());
        stmt.bindLong(17, value.getDeliveryOrder());
        // Positions 18 and 19 are contact_name and contact_email, the last two columns in the
        // insert list, so the helper's fixed indices line up with this statement.
        __bindContact(stmt, value);
      }
    };
    this.__deletionAdapterOfDocumentHeadProofOfDeliveryEntity = new EntityDeletionOrUpdateAdapter<DocumentHeadProofOfDeliveryEntity>(__db) {
      @Override
      public String createQuery() {
        // Both ids must match; a pair with no row deletes nothing and raises no error.
        return "DELETE FROM `document_head_proof_of_delivery_table` WHERE `id_route_plan` = ? AND `id_document_head` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          DocumentHeadProofOfDeliveryEntity value) {
        // Only the two key ids are bound, so the rest of the entity has no effect on which row is
        // removed.
        stmt.bindLong(1, value.getRoutePlanId());
        stmt.bindLong(2, value.getDocumentHeadId());
      }
    };
    this.__updateAdapterOfDocumentHeadProofOfDeliveryEntity = new EntityDeletionOrUpdateAdapter<DocumentHeadProofOfDeliveryEntity>(__db) {
      @Override
      public String createQuery() {
        // The 19 SET placeholders come first, so the WHERE placeholders are positions 20 and 21.
        return "UPDATE OR ABORT `document_head_proof_of_delivery_table` SET `id_route_plan` = ?,`id_document_head` = ?,`id_worker_assignee` = ?,`id_worker_create` = ?,`created_date_time` = ?,`id_worker_close` = ?,`closed_date_time` = ?,`receiver_name` = ?,`receiver_signature` = ?,`delivered_date_time` = ?,`gps_latitude` = ?,`gps_longitude` = ?,`delivery_note` = ?,`signature_status` = ?,`upload_status` = ?,`packages_confirmed` = ?,`delivery_order` = ?,`contact_name` = ?,`contact_email` = ? WHERE `id_route_plan` = ? AND `id_document_head` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          DocumentHeadProofOfDeliveryEntity value) {
        // Positions 1 to 19 use the same order and null handling as the insert adapter's bind, so
        // the two bodies must be changed together.
        stmt.bindLong(1, value.getRoutePlanId());
        stmt.bindLong(2, value.getDocumentHeadId());
        stmt.bindLong(3, value.getWorkerAssigneeId());
        if (value.getWorkerCreateId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getWorkerCreateId());
        }
        if (value.getCreatedDateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreatedDateTime());
        }
        if (value.getWorkerCloseId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getWorkerCloseId());
        }
        if (value.getClosedDateTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClosedDateTime());
        }
        if (value.getReceiverName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getReceiverName());
        }
        if (value.getReceiverSignature() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindBlob(9, value.getReceiverSignature());
        }
        if (value.getDeliveredDateTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDeliveredDateTime());
        }
        if (value.getGpsLatitude() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGpsLatitude());
        }
        if (value.getGpsLongitude() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGpsLongitude());
        }
        if (value.getDeliveryNote() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDeliveryNote());
        }
        stmt.bindLong(14, value.getSignatureStatus());
        stmt.bindLong(15, value.getUploadStatus());
        stmt.bindLong(16, value.getPackagesConfirmed());
        stmt.bindLong(17, value.getDeliveryOrder());
        __bindContact(stmt, value);
        // The key is bound again for WHERE from the same entity, so update cannot move a row to a
        // new key: for route plan 5 and document head 12 it sets the ids to 5 and 12 on the row
        // already keyed (5, 12), while changing the document head id to 13 targets row (5, 13) and
        // leaves (5, 12) untouched.
        stmt.bindLong(20, value.getRoutePlanId());
        stmt.bindLong(21, value.getDocumentHeadId());
      }
    };
  }

  @Override
  public void insert(final DocumentHeadProofOfDeliveryEntity documentHeadProofOfDeliveryEntity) {
    // Rejects a call made from inside a suspending transaction before any statement runs.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, for example on a duplicate key, setTransactionSuccessful is skipped
      // and endTransaction in the finally block rolls the transaction back, so the table is left
      // unchanged.
      __insertionAdapterOfDocumentHeadProofOfDeliveryEntity.insert(documentHeadProofOfDeliveryEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DocumentHeadProofOfDeliveryEntity documentHeadProofOfDeliveryEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of affected rows, but this method drops it, so a caller cannot
      // tell whether a row was actually removed.
      __deletionAdapterOfDocumentHeadProofOfDeliveryEntity.handle(documentHeadProofOfDeliveryEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DocumentHeadProofOfDeliveryEntity documentHeadProofOfDeliveryEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the affected-row count is dropped, so an entity whose id pair has no row
      // updates nothing and raises no error.
      __updateAdapterOfDocumentHeadProofOfDeliveryEntity.handle(documentHeadProofOfDeliveryEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DocumentHeadProofOfDeliveryEntity> getAllDocumentHeadProofOfDeliveries() {
    // With no WHERE or ORDER BY, every row is returned in whatever order SQLite yields them.
    final String _sql = "SELECT * from document_head_proof_of_delivery_table";
    // Takes a pooled query object with zero arguments; it must be returned with release, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved once before the loop and throw if a column is missing from the
      // result, while the two contact columns are looked up again on each row by __contact.
      final int _cursorIndexOfRoutePlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_route_plan");
      final int _cursorIndexOfDocumentHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_document_head");
      final int _cursorIndexOfWorkerAssigneeId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_worker_assignee");
      final int _cursorIndexOfWorkerCreateId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_worker_create");
      final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
      final int _cursorIndexOfWorkerCloseId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_worker_close");
      final int _cursorIndexOfClosedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_date_time");
      final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name");
      final int _cursorIndexOfReceiverSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_signature");
      final int _cursorIndexOfDeliveredDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered_date_time");
      final int _cursorIndexOfGpsLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_latitude");
      final int _cursorIndexOfGpsLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_longitude");
      final int _cursorIndexOfDeliveryNote = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_note");
      final int _cursorIndexOfSignatureStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_status");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfPackagesConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "packages_confirmed");
      final int _cursorIndexOfDeliveryOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_order");
      // Sized to the row count, so three rows give a three-element list in cursor order, and an
      // empty table gives an empty list, never null.
      final List<DocumentHeadProofOfDeliveryEntity> _result = new ArrayList<DocumentHeadProofOfDeliveryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DocumentHeadProofOfDeliveryEntity _item;
        final int _tmpRoutePlanId;
        // Columns without a NULL case are read straight with getInt; the nullable Integer and
        // String columns below test isNull first so that SQL NULL comes back as Java null.
        _tmpRoutePlanId = _cursor.getInt(_cursorIndexOfRoutePlanId);
        final int _tmpDocumentHeadId;
        _tmpDocumentHeadId = _cursor.getInt(_cursorIndexOfDocumentHeadId);
        final int _tmpWorkerAssigneeId;
        _tmpWorkerAssigneeId = _cursor.getInt(_cursorIndexOfWorkerAssigneeId);
        final Integer _tmpWorkerCreateId;
        if (_cursor.isNull(_cursorIndexOfWorkerCreateId)) {
          _tmpWorkerCreateId = null;
        } else {
          _tmpWorkerCreateId = _cursor.getInt(_cursorIndexOfWorkerCreateId);
        }
        final String _tmpCreatedDateTime;
        if (_cursor.isNull(_cursorIndexOfCreatedDateTime)) {
          _tmpCreatedDateTime = null;
        } else {
          _tmpCreatedDateTime = _cursor.getString(_cursorIndexOfCreatedDateTime);
        }
        final Integer _tmpWorkerCloseId;
        if (_cursor.isNull(_cursorIndexOfWorkerCloseId)) {
          _tmpWorkerCloseId = null;
        } else {
          _tmpWorkerCloseId = _cursor.getInt(_cursorIndexOfWorkerCloseId);
        }
        final String _tmpClosedDateTime;
        if (_cursor.isNull(_cursorIndexOfClosedDateTime)) {
          _tmpClosedDateTime = null;
        } else {
          _tmpClosedDateTime = _cursor.getString(_cursorIndexOfClosedDateTime);
        }
        final String _tmpReceiverName;
        if (_cursor.isNull(_cursorIndexOfReceiverName)) {
          _tmpReceiverName = null;
        } else {
          _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
        }
        // The signature comes back as a byte array, or as null when the column holds NULL.
        final byte[] _tmpReceiverSignature;
        if (_cursor.isNull(_cursorIndexOfReceiverSignature)) {
          _tmpReceiverSignature = null;
        } else {
          _tmpReceiverSignature = _cursor.getBlob(_cursorIndexOfReceiverSignature);
        }
        final String _tmpDeliveredDateTime;
        if (_cursor.isNull(_cursorIndexOfDeliveredDateTime)) {
          _tmpDeliveredDateTime = null;
        } else {
          _tmpDeliveredDateTime = _cursor.getString(_cursorIndexOfDeliveredDateTime);
        }
        final String _tmpGpsLatitude;
        if (_cursor.isNull(_cursorIndexOfGpsLatitude)) {
          _tmpGpsLatitude = null;
        } else {
          _tmpGpsLatitude = _cursor.getString(_cursorIndexOfGpsLatitude);
        }
        final String _tmpGpsLongitude;
        if (_cursor.isNull(_cursorIndexOfGpsLongitude)) {
          _tmpGpsLongitude = null;
        } else {
          _tmpGpsLongitude = _cursor.getString(_cursorIndexOfGpsLongitude);
        }
        final String _tmpDeliveryNote;
        if (_cursor.isNull(_cursorIndexOfDeliveryNote)) {
          _tmpDeliveryNote = null;
        } else {
          _tmpDeliveryNote = _cursor.getString(_cursorIndexOfDeliveryNote);
        }
        final int _tmpSignatureStatus;
        _tmpSignatureStatus = _cursor.getInt(_cursorIndexOfSignatureStatus);
        final int _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
        final int _tmpPackagesConfirmed;
        _tmpPackagesConfirmed = _cursor.getInt(_cursorIndexOfPackagesConfirmed);
        final int _tmpDeliveryOrder;
        _tmpDeliveryOrder = _cursor.getInt(_cursorIndexOfDeliveryOrder);
        // Arguments follow the constructor's parameter order, which matches the insert column
        // order, with the two contact values read last through __contact.
        _item = new DocumentHeadProofOfDeliveryEntity(_tmpRoutePlanId,_tmpDocumentHeadId,_tmpWorkerAssigneeId,_tmpWorkerCreateId,_tmpCreatedDateTime,_tmpWorkerCloseId,_tmpClosedDateTime,_tmpReceiverName,_tmpReceiverSignature,_tmpDeliveredDateTime,_tmpGpsLatitude,_tmpGpsLongitude,_tmpDeliveryNote,_tmpSignatureStatus,_tmpUploadStatus,_tmpPackagesConfirmed,_tmpDeliveryOrder,
            __contact(_cursor, "contact_name"), __contact(_cursor, "contact_email"));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released whether the loop returns normally
      // or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DocumentHeadProofOfDeliveryEntity getAllDocumentHeadProofOfDelivery(final int idRoutePlan,
      final int idDocumentHead) {
    // The query filters on both ids, so this method returns a single entity or null, not a list.
    final String _sql = "\n"
            + "        SELECT * from document_head_proof_of_delivery_table \n"
            + "        WHERE document_head_proof_of_delivery_table.id_route_plan= ? AND\n"
            + "         document_head_proof_of_delivery_table.id_document_head= ?\n"
            + "        ";
    // Two placeholders: position 1 takes idRoutePlan and position 2 takes idDocumentHead.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idRoutePlan);
    _argIndex = 2;
    _statement.bindLong(_argIndex, idDocumentHead);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRoutePlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_route_plan");
      final int _cursorIndexOfDocumentHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_document_head");
      final int _cursorIndexOfWorkerAssigneeId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_worker_assignee");
      final int _cursorIndexOfWorkerCreateId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_worker_create");
      final int _cursorIndexOfCreatedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date_time");
      final int _cursorIndexOfWorkerCloseId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_worker_close");
      final int _cursorIndexOfClosedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_date_time");
      final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_name");
      final int _cursorIndexOfReceiverSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "receiver_signature");
      final int _cursorIndexOfDeliveredDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delivered_date_time");
      final int _cursorIndexOfGpsLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_latitude");
      final int _cursorIndexOfGpsLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "gps_longitude");
      final int _cursorIndexOfDeliveryNote = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_note");
      final int _cursorIndexOfSignatureStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_status");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfPackagesConfirmed = CursorUtil.getColumnIndexOrThrow(_cursor, "packages_confirmed");
      final int _cursorIndexOfDeliveryOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_order");
      final DocumentHeadProofOfDeliveryEntity _result;
      // Only the first row is read; if several rows share the pair, the others are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpRoutePlanId;
        _tmpRoutePlanId = _cursor.getInt(_cursorIndexOfRoutePlanId);
        final int _tmpDocumentHeadId;
        _tmpDocumentHeadId = _cursor.getInt(_cursorIndexOfDocumentHeadId);
        final int _tmpWorkerAssigneeId;
        _tmpWorkerAssigneeId = _cursor.getInt(_cursorIndexOfWorkerAssigneeId);
        final Integer _tmpWorkerCreateId;
        if (_cursor.isNull(_cursorIndexOfWorkerCreateId)) {
          _tmpWorkerCreateId = null;
        } else {
          _tmpWorkerCreateId = _cursor.getInt(_cursorIndexOfWorkerCreateId);
        }
        final String _tmpCreatedDateTime;
        if (_cursor.isNull(_cursorIndexOfCreatedDateTime)) {
          _tmpCreatedDateTime = null;
        } else {
          _tmpCreatedDateTime = _cursor.getString(_cursorIndexOfCreatedDateTime);
        }
        final Integer _tmpWorkerCloseId;
        if (_cursor.isNull(_cursorIndexOfWorkerCloseId)) {
          _tmpWorkerCloseId = null;
        } else {
          _tmpWorkerCloseId = _cursor.getInt(_cursorIndexOfWorkerCloseId);
        }
        final String _tmpClosedDateTime;
        if (_cursor.isNull(_cursorIndexOfClosedDateTime)) {
          _tmpClosedDateTime = null;
        } else {
          _tmpClosedDateTime = _cursor.getString(_cursorIndexOfClosedDateTime);
        }
        final String _tmpReceiverName;
        if (_cursor.isNull(_cursorIndexOfReceiverName)) {
          _tmpReceiverName = null;
        } else {
          _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
        }
        final byte[] _tmpReceiverSignature;
        if (_cursor.isNull(_cursorIndexOfReceiverSignature)) {
          _tmpReceiverSignature = null;
        } else {
          _tmpReceiverSignature = _cursor.getBlob(_cursorIndexOfReceiverSignature);
        }
        final String _tmpDeliveredDateTime;
        if (_cursor.isNull(_cursorIndexOfDeliveredDateTime)) {
          _tmpDeliveredDateTime = null;
        } else {
          _tmpDeliveredDateTime = _cursor.getString(_cursorIndexOfDeliveredDateTime);
        }
        final String _tmpGpsLatitude;
        if (_cursor.isNull(_cursorIndexOfGpsLatitude)) {
          _tmpGpsLatitude = null;
        } else {
          _tmpGpsLatitude = _cursor.getString(_cursorIndexOfGpsLatitude);
        }
        final String _tmpGpsLongitude;
        if (_cursor.isNull(_cursorIndexOfGpsLongitude)) {
          _tmpGpsLongitude = null;
        } else {
          _tmpGpsLongitude = _cursor.getString(_cursorIndexOfGpsLongitude);
        }
        final String _tmpDeliveryNote;
        if (_cursor.isNull(_cursorIndexOfDeliveryNote)) {
          _tmpDeliveryNote = null;
        } else {
          _tmpDeliveryNote = _cursor.getString(_cursorIndexOfDeliveryNote);
        }
        final int _tmpSignatureStatus;
        _tmpSignatureStatus = _cursor.getInt(_cursorIndexOfSignatureStatus);
        final int _tmpUploadStatus;
        _tmpUploadStatus = _cursor.getInt(_cursorIndexOfUploadStatus);
        final int _tmpPackagesConfirmed;
        _tmpPackagesConfirmed = _cursor.getInt(_cursorIndexOfPackagesConfirmed);
        final int _tmpDeliveryOrder;
        _tmpDeliveryOrder = _cursor.getInt(_cursorIndexOfDeliveryOrder);
        // Built the same way as each list item in getAllDocumentHeadProofOfDeliveries, so both
        // mapping blocks must change together when a column is added.
        _result = new DocumentHeadProofOfDeliveryEntity(_tmpRoutePlanId,_tmpDocumentHeadId,_tmpWorkerAssigneeId,_tmpWorkerCreateId,_tmpCreatedDateTime,_tmpWorkerCloseId,_tmpClosedDateTime,_tmpReceiverName,_tmpReceiverSignature,_tmpDeliveredDateTime,_tmpGpsLatitude,_tmpGpsLongitude,_tmpDeliveryNote,_tmpSignatureStatus,_tmpUploadStatus,_tmpPackagesConfirmed,_tmpDeliveryOrder,
            __contact(_cursor, "contact_name"), __contact(_cursor, "contact_email"));
      } else {
        // When no row matches, for example route plan 5 with a document head id that has no row,
        // the caller gets null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The receiver's contact chosen at signing (columns 18 and 19), NULL when none was chosen.
  private static void __bindContact(SupportSQLiteStatement stmt, DocumentHeadProofOfDeliveryEntity value) {
    // Both the insert and the update statement depend on these fixed indices, so contact_name and
    // contact_email must stay their 18th and 19th placeholders.
    if (value.getContactName() == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, value.getContactName());
    }
    if (value.getContactEmail() == null) {
      stmt.bindNull(19);
    } else {
      stmt.bindString(19, value.getContactEmail());
    }
  }

  // The column index is resolved on every call, so reading n rows costs 2n extra lookups, and a
  // cursor without the column makes it throw.
  static String __contact(Cursor _cursor, String _column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _column);
    // SQL NULL maps to Java null; otherwise the column's text is returned.
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  // Returns an empty list because none of this DAO's columns need a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
