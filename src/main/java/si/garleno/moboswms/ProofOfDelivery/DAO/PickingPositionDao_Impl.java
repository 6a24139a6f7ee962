/*
 * Stores, changes and reads picking positions, the product lines that belong to one picking head,
 * in a single table. Writes go through three adapters built once in the constructor: insert,
 * delete by key, and a full-row update by key. Each write runs in its own transaction on the
 * shared database handle, so it either applies fully or not at all. Reads bind the id into a
 * pooled query, resolve column indexes by name, and build one entity per row through the
 * seven-argument constructor, releasing the cursor and the statement in a finally block.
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

import si.garleno.moboswms.ProofOfDelivery.Entities.PickingPositionEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PickingPositionDao_Impl implements PickingPositionDao {
  // Single handle used by every adapter and query in this class.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PickingPositionEntity> __insertionAdapterOfPickingPositionEntity;

  private final EntityDeletionOrUpdateAdapter<PickingPositionEntity> __deletionAdapterOfPickingPositionEntity;

  private final EntityDeletionOrUpdateAdapter<PickingPositionEntity> __updateAdapterOfPickingPositionEntity;

  public PickingPositionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPickingPositionEntity = new EntityInsertionAdapter<PickingPositionEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so the database assigns the key instead; OR
        // ABORT throws on a constraint violation.
        return "INSERT OR ABORT INTO `picking_position_table` (`pickingPositionId`,`id_picking_head`,`product_code`,`product_name`,`product_serial`,`note`,`amount`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PickingPositionEntity value) {
        // Parameter positions follow the column order in the SQL text above, and both must change
        // together.
        stmt.bindLong(1, value.getPickingPositionId());
        stmt.bindLong(2, value.getPickingHeadId());
        if (value.getProductCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProductCode());
        }
        if (value.getProductName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProductName());
        }
        if (value.getProductSerial() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductSerial());
        }
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        // Amount is written as a double but read back with getFloat, so a value such as 1.1 comes
        // back only at float precision.
        stmt.bindDouble(7, value.getAmount());
      }
    };
    this.__deletionAdapterOfPickingPositionEntity = new EntityDeletionOrUpdateAdapter<PickingPositionEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes by key alone, so other fields of the entity need not match the stored row.
        return "DELETE FROM `picking_position_table` WHERE `pickingPositionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PickingPositionEntity value) {
        stmt.bindLong(1, value.getPickingPositionId());
      }
    };
    this.__updateAdapterOfPickingPositionEntity = new EntityDeletionOrUpdateAdapter<PickingPositionEntity>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, key included, and finds the row by its old key through the eighth
        // parameter.
        return "UPDATE OR ABORT `picking_position_table` SET `pickingPositionId` = ?,`id_picking_head` = ?,`product_code` = ?,`product_name` = ?,`product_serial` = ?,`note` = ?,`amount` = ? WHERE `pickingPositionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PickingPositionEntity value) {
        stmt.bindLong(1, value.getPickingPositionId());
        stmt.bindLong(2, value.getPickingHeadId());
        if (value.getProductCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProductCode());
        }
        if (value.getProductName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProductName());
        }
        if (value.getProductSerial() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductSerial());
        }
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        stmt.bindDouble(7, value.getAmount());
        // The WHERE key; if no row has it, the update affects nothing and does not throw.
        stmt.bindLong(8, value.getPickingPositionId());
      }
    };
  }

  @Override
  public void insert(final PickingPositionEntity pickingPositionEntity) {
    // Blocks use while a suspending transaction is active, keeping this blocking call off that
    // path.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPickingPositionEntity.insert(pickingPositionEntity);
      // Marks success only after the insert returns, so an exception rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PickingPositionEntity pickingPositionEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is not checked, so a missing row goes unnoticed.
      __deletionAdapterOfPickingPositionEntity.handle(pickingPositionEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PickingPositionEntity pickingPositionEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A zero-row update is likewise not reported to the caller.
      __updateAdapterOfPickingPositionEntity.handle(pickingPositionEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PickingPositionEntity> getPickingPositionsFromDocumentHead(final int pickingHeadId) {
    // Returns every position whose head id matches, in no stated order.
    final String _sql = "SELECT * FROM picking_position_table WHERE id_picking_head = ?";
    // Borrows a pooled statement sized for one argument; it must be released after the cursor
    // closes, as done in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pickingHeadId);
    __db.assertNotSuspendingTransaction();
    // false asks for no in-memory copy of the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once before the loop; a missing column throws instead of returning
      // bad data.
      final int _cursorIndexOfPickingPositionId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickingPositionId");
      final int _cursorIndexOfPickingHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_picking_head");
      final int _cursorIndexOfProductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "product_code");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
      final int _cursorIndexOfProductSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "product_serial");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      // Pre-sizing with the row count avoids growth while filling the list.
      final List<PickingPositionEntity> _result = new ArrayList<PickingPositionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PickingPositionEntity _item;
        final int _tmpPickingPositionId;
        _tmpPickingPositionId = _cursor.getInt(_cursorIndexOfPickingPositionId);
        final int _tmpPickingHeadId;
        _tmpPickingHeadId = _cursor.getInt(_cursorIndexOfPickingHeadId);
        final String _tmpProductCode;
        // Null text columns stay null in the entity rather than becoming empty strings.
        if (_cursor.isNull(_cursorIndexOfProductCode)) {
          _tmpProductCode = null;
        } else {
          _tmpProductCode = _cursor.getString(_cursorIndexOfProductCode);
        }
        final String _tmpProductName;
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _tmpProductName = null;
        } else {
          _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
        }
        final String _tmpProductSerial;
        if (_cursor.isNull(_cursorIndexOfProductSerial)) {
          _tmpProductSerial = null;
        } else {
          _tmpProductSerial = _cursor.getString(_cursorIndexOfProductSerial);
        }
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final float _tmpAmount;
        // A NULL amount would read as 0 here, since primitive getters have no null case.
        _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
        _item = new PickingPositionEntity(_tmpPickingPositionId,_tmpPickingHeadId,_tmpProductCode,_tmpProductName,_tmpProductSerial,_tmpNote,_tmpAmount);
        _result.add(_item);
      }
      // With no matching rows the list is empty, never null.
      return _result;
    } finally {
      // Cursor is closed before the pooled statement goes back, on both normal and exceptional
      // exit.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PickingPositionEntity getPickingPosition(final int pickingPositionId) {
    // Looks up one position by its key.
    final String _sql = "SELECT * FROM picking_position_table WHERE pickingPositionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pickingPositionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPickingPositionId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickingPositionId");
      final int _cursorIndexOfPickingHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_picking_head");
      final int _cursorIndexOfProductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "product_code");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name");
      final int _cursorIndexOfProductSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "product_serial");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final PickingPositionEntity _result;
      // Only the first row is read; the key match means at most one is expected.
      if(_cursor.moveToFirst()) {
        final int _tmpPickingPositionId;
        _tmpPickingPositionId = _cursor.getInt(_cursorIndexOfPickingPositionId);
        final int _tmpPickingHeadId;
        _tmpPickingHeadId = _cursor.getInt(_cursorIndexOfPickingHeadId);
        final String _tmpProductCode;
        if (_cursor.isNull(_cursorIndexOfProductCode)) {
          _tmpProductCode = null;
        } else {
          _tmpProductCode = _cursor.getString(_cursorIndexOfProductCode);
        }
        final String _tmpProductName;
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _tmpProductName = null;
        } else {
          _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
        }
        final String _tmpProductSerial;
        if (_cursor.isNull(_cursorIndexOfProductSerial)) {
          _tmpProductSerial = null;
        } else {
          _tmpProductSerial = _cursor.getString(_cursorIndexOfProductSerial);
        }
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final float _tmpAmount;
        _tmpAmount = _cursor.getFloat(_cursorIndexOfAmount);
        _result = new PickingPositionEntity(_tmpPickingPositionId,_tmpPickingHeadId,_tmpProductCode,_tmpProductName,_tmpProductSerial,_tmpNote,_tmpAmount);
      } else {
        // A missing id yields null, so callers must check before using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the statement to the pool for reuse by later queries.
      _statement.release();
    }
  }

  // All fields are primitives or strings, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
