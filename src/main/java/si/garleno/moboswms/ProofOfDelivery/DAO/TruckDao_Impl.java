/*
 * Reads and writes truck rows in truck_table, mapping TruckEntity to id, name, registry number,
 * description, maximum weight and maximum volume. Insert, delete and update go through adapters
 * built in the constructor, each wrapped in a transaction that commits only on normal return. A
 * separate shared statement clears the whole table. Queries bind arguments to a pooled query, map
 * cursor rows back into entities with a null check for each nullable column, and always close the
 * cursor and release the query. Weight and volume are Float on the entity, written with bindDouble
 * and read back with getFloat.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.garleno.moboswms.ProofOfDelivery.Entities.TruckEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TruckDao_Impl implements TruckDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TruckEntity> __insertionAdapterOfTruckEntity;

  private final EntityDeletionOrUpdateAdapter<TruckEntity> __deletionAdapterOfTruckEntity;

  private final EntityDeletionOrUpdateAdapter<TruckEntity> __updateAdapterOfTruckEntity;

  // A DELETE compiled on first acquire and then reused; while one caller holds the cached copy,
  // any other caller gets a newly compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFromTruck;

  public TruckDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTruckEntity = new EntityInsertionAdapter<TruckEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a truck id of 0 into NULL, so the literal 0 is never stored; any other id
        // goes in as given. With OR ABORT, a constraint violation throws and the insert rolls
        // back.
        return "INSERT OR ABORT INTO `truck_table` (`truckId`,`name`,`registry_number`,`description`,`maximal_weight`,`maximal_volume`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TruckEntity value) {
        // Positions follow the INSERT column list: 1 id, 2 name, 3 registry number, 4 description,
        // 5 weight, 6 volume.
        stmt.bindLong(1, value.getTruckId());
        // Each nullable text field binds SQL NULL when it is null, so NULL and empty text stay
        // distinct.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getRegistryNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRegistryNumber());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // Weight is a boxed Float; a null becomes SQL NULL, and any other value is widened exactly
        // to double for bindDouble.
        if (value.getMaximalWeight() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getMaximalWeight());
        }
        if (value.getMaximalVolume() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getMaximalVolume());
        }
      }
    };
    this.__deletionAdapterOfTruckEntity = new EntityDeletionOrUpdateAdapter<TruckEntity>(__db) {
      @Override
      public String createQuery() {
        // Only truckId is matched, so the other fields of the passed entity are ignored; an
        // unknown id deletes nothing.
        return "DELETE FROM `truck_table` WHERE `truckId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TruckEntity value) {
        stmt.bindLong(1, value.getTruckId());
      }
    };
    this.__updateAdapterOfTruckEntity = new EntityDeletionOrUpdateAdapter<TruckEntity>(__db) {
      @Override
      public String createQuery() {
        // truckId is bound twice with the same value, at position 1 in SET and position 7 in
        // WHERE, so every column except the key can change. An id with no row writes nothing.
        return "UPDATE OR ABORT `truck_table` SET `truckId` = ?,`name` = ?,`registry_number` = ?,`description` = ?,`maximal_weight` = ?,`maximal_volume` = ? WHERE `truckId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TruckEntity value) {
        stmt.bindLong(1, value.getTruckId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getRegistryNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRegistryNumber());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getMaximalWeight() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getMaximalWeight());
        }
        if (value.getMaximalVolume() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getMaximalVolume());
        }
        // Parameter 7 is the WHERE key that locates the stored row.
        stmt.bindLong(7, value.getTruckId());
      }
    };
    this.__preparedStmtOfDeleteAllFromTruck = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every truck row is removed; an already empty table is left as it is.
        final String _query = "DELETE FROM truck_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TruckEntity truckEntity) {
    // Throws if this blocking call is made from within a suspending transaction on a different
    // coroutine context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTruckEntity.insert(truckEntity);
      // Skipped if the insert threw, in which case endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TruckEntity truckEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting a truck that isn't stored passes
      // silently.
      __deletionAdapterOfTruckEntity.handle(truckEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TruckEntity truckEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, an id with no matching row returns without error.
      __updateAdapterOfTruckEntity.handle(truckEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllFromTruck() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens and is handed back only after the
    // transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFromTruck.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows, which this method drops.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so that the cached statement becomes available to the next caller even
      // after a failure.
      __preparedStmtOfDeleteAllFromTruck.release(_stmt);
    }
  }

  @Override
  public List<TruckEntity> getAllTrucks() {
    // Every row comes back in whatever order SQLite yields, and an empty table gives an empty
    // list.
    final String _sql = "SELECT * from truck_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once; a column missing from the result throws
      // IllegalArgumentException.
      final int _cursorIndexOfTruckId = CursorUtil.getColumnIndexOrThrow(_cursor, "truckId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRegistryNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "registry_number");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfMaximalWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "maximal_weight");
      final int _cursorIndexOfMaximalVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "maximal_volume");
      final List<TruckEntity> _result = new ArrayList<TruckEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TruckEntity _item;
        final int _tmpTruckId;
        // The id is read with getInt, so a NULL here would come back as 0.
        _tmpTruckId = _cursor.getInt(_cursorIndexOfTruckId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRegistryNumber;
        if (_cursor.isNull(_cursorIndexOfRegistryNumber)) {
          _tmpRegistryNumber = null;
        } else {
          _tmpRegistryNumber = _cursor.getString(_cursorIndexOfRegistryNumber);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        // The Float is boxed so that a NULL weight stays null instead of becoming the 0 that
        // getFloat would return.
        final Float _tmpMaximalWeight;
        if (_cursor.isNull(_cursorIndexOfMaximalWeight)) {
          _tmpMaximalWeight = null;
        } else {
          // A value written from a Float through bindDouble reads back as the same float.
          _tmpMaximalWeight = _cursor.getFloat(_cursorIndexOfMaximalWeight);
        }
        final Float _tmpMaximalVolume;
        if (_cursor.isNull(_cursorIndexOfMaximalVolume)) {
          _tmpMaximalVolume = null;
        } else {
          _tmpMaximalVolume = _cursor.getFloat(_cursorIndexOfMaximalVolume);
        }
        _item = new TruckEntity(_tmpTruckId,_tmpName,_tmpRegistryNumber,_tmpDescription,_tmpMaximalWeight,_tmpMaximalVolume);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TruckEntity getTruck(final String truckId) {
    // The id parameter is a String here, though the truckId column is read with getInt.
    final String _sql = "SELECT * from truck_table WHERE truckId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null truckId binds NULL, and truckId = NULL is never true in SQL, so the method then
    // returns null.
    if (truckId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, truckId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTruckId = CursorUtil.getColumnIndexOrThrow(_cursor, "truckId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRegistryNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "registry_number");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfMaximalWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "maximal_weight");
      final int _cursorIndexOfMaximalVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "maximal_volume");
      final TruckEntity _result;
      // Only the first row is read; an empty result leaves _result null.
      if(_cursor.moveToFirst()) {
        final int _tmpTruckId;
        _tmpTruckId = _cursor.getInt(_cursorIndexOfTruckId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRegistryNumber;
        if (_cursor.isNull(_cursorIndexOfRegistryNumber)) {
          _tmpRegistryNumber = null;
        } else {
          _tmpRegistryNumber = _cursor.getString(_cursorIndexOfRegistryNumber);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final Float _tmpMaximalWeight;
        if (_cursor.isNull(_cursorIndexOfMaximalWeight)) {
          _tmpMaximalWeight = null;
        } else {
          _tmpMaximalWeight = _cursor.getFloat(_cursorIndexOfMaximalWeight);
        }
        final Float _tmpMaximalVolume;
        if (_cursor.isNull(_cursorIndexOfMaximalVolume)) {
          _tmpMaximalVolume = null;
        } else {
          _tmpMaximalVolume = _cursor.getFloat(_cursorIndexOfMaximalVolume);
        }
        // The constructor arguments follow the same order as the bound columns.
        _result = new TruckEntity(_tmpTruckId,_tmpName,_tmpRegistryNumber,_tmpDescription,_tmpMaximalWeight,_tmpMaximalVolume);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even if mapping throws, returning the query to the shared pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, because String, int and Float fields map directly to SQLite types without a converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
