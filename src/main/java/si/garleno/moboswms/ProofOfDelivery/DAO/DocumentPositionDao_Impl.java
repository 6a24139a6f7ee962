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

import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentPositionEntity;

/**
 * Room DAO for document_position_table, kept by hand like the other DAOs. Every write runs in its
 * own transaction; reads map each column by name into a DocumentPositionEntity.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentPositionDao_Impl implements DocumentPositionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DocumentPositionEntity> __insertionAdapterOfDocumentPositionEntity;

  private final EntityDeletionOrUpdateAdapter<DocumentPositionEntity> __deletionAdapterOfDocumentPositionEntity;

  private final EntityDeletionOrUpdateAdapter<DocumentPositionEntity> __updateAdapterOfDocumentPositionEntity;

  public DocumentPositionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentPositionEntity = new EntityInsertionAdapter<DocumentPositionEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `document_position_table` (`documentPositionId`,`id_document_head`,`product_code`,`product_name`,`product_serial`,`note`,`amount`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentPositionEntity value) {
        bindPosition(stmt, value);
      }
    };
    this.__deletionAdapterOfDocumentPositionEntity = new EntityDeletionOrUpdateAdapter<DocumentPositionEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `document_position_table` WHERE `documentPositionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentPositionEntity value) {
        stmt.bindLong(1, value.getDocumentPositionId());
      }
    };
    this.__updateAdapterOfDocumentPositionEntity = new EntityDeletionOrUpdateAdapter<DocumentPositionEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `document_position_table` SET `documentPositionId` = ?,`id_document_head` = ?,`product_code` = ?,`product_name` = ?,`product_serial` = ?,`note` = ?,`amount` = ? WHERE `documentPositionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentPositionEntity value) {
        bindPosition(stmt, value);
        stmt.bindLong(8, value.getDocumentPositionId());
      }
    };
  }

  // The seven columns in table order, for both the insert and the SET list of the update.
  private static void bindPosition(SupportSQLiteStatement stmt, DocumentPositionEntity value) {
    stmt.bindLong(1, value.getDocumentPositionId());
    stmt.bindLong(2, value.getDocumentHeadId());
    String[] _texts = {value.getProductCode(), value.getProductName(), value.getProductSerial(), value.getNote()};
    for (int _i = 0; _i < _texts.length; _i++) {
      if (_texts[_i] == null) {
        stmt.bindNull(3 + _i);
      } else {
        stmt.bindString(3 + _i, _texts[_i]);
      }
    }
    stmt.bindDouble(7, value.getAmount());
  }

  @Override
  public void insert(final DocumentPositionEntity document) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocumentPositionEntity.insert(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DocumentPositionEntity document) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDocumentPositionEntity.handle(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DocumentPositionEntity document) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDocumentPositionEntity.handle(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DocumentPositionEntity> getAllDocumentPositions() {
    return query("SELECT * FROM document_position_table", -1, false);
  }

  @Override
  public DocumentPositionEntity getDocumentPosition(final int documentPositionId) {
    final List<DocumentPositionEntity> _result = query("SELECT * FROM document_position_table WHERE documentPositionId = ?", documentPositionId, true);
    return _result.isEmpty() ? null : _result.get(0);
  }

  // The first position of the head, or null, as the interface returns one entity.
  @Override
  public List<DocumentPositionEntity> getDocumentPositionsFromDocumentHead(final int documentHeadId) {
    return query("SELECT * FROM document_position_table WHERE id_document_head = ?", documentHeadId, true);
  }

  private List<DocumentPositionEntity> query(String _sql, int _arg, boolean _hasArg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _hasArg ? 1 : 0);
    if (_hasArg) {
      _statement.bindLong(1, _arg);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DocumentPositionEntity> _result = new ArrayList<DocumentPositionEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readPosition(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  static DocumentPositionEntity readPosition(Cursor _cursor) {
    final int _cursorIndexOfDocumentPositionId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentPositionId");
    final int _cursorIndexOfDocumentHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_document_head");
    final String[] _texts = new String[4];
    final String[] _columns = {"product_code", "product_name", "product_serial", "note"};
    for (int _i = 0; _i < _columns.length; _i++) {
      final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _columns[_i]);
      _texts[_i] = _cursor.isNull(_index) ? null : _cursor.getString(_index);
    }
    final float _tmpAmount = _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "amount"));
    return new DocumentPositionEntity(_cursor.getInt(_cursorIndexOfDocumentPositionId), _cursor.getInt(_cursorIndexOfDocumentHeadId), _texts[0], _texts[1], _texts[2], _texts[3], _tmpAmount);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
