/*
 * Persists route plan rows in route_plan_table through a Room database. Each RoutePlanEntity maps
 * to the columns routePlanId, id_worker, id_truck, name and route_date. Writes go through three
 * adapters built once in the constructor, each pairing an SQL string with a bind routine that
 * copies entity fields into statement parameters. The public insert, delete and update methods
 * each wrap one adapter call in a transaction that commits only when the call returns normally.
 * Reads take a pooled query, bind arguments, walk the cursor and rebuild entities field by field,
 * then close the cursor and release the query in a finally block.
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

import si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoutePlanDao_Impl implements RoutePlanDao {
  // The database that every adapter, query and transaction in this class runs against.
  private final RoomDatabase __db;

  // As a shared statement, the adapter compiles its INSERT on first use and reuses it for later
  // inserts.
  private final EntityInsertionAdapter<RoutePlanEntity> __insertionAdapterOfRoutePlanEntity;

  private final EntityDeletionOrUpdateAdapter<RoutePlanEntity> __deletionAdapterOfRoutePlanEntity;

  private final EntityDeletionOrUpdateAdapter<RoutePlanEntity> __updateAdapterOfRoutePlanEntity;

  public RoutePlanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoutePlanEntity = new EntityInsertionAdapter<RoutePlanEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an entity whose id is 0 never stores the
        // literal 0; any other id is inserted as given. With OR ABORT, a constraint violation
        // throws and the surrounding transaction in insert rolls back.
        return "INSERT OR ABORT INTO `route_plan_table` (`routePlanId`,`id_worker`,`id_truck`,`name`,`route_date`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoutePlanEntity value) {
        // Parameter positions must follow the column order of the INSERT above: 1 id, 2 worker, 3
        // truck, 4 name, 5 date.
        stmt.bindLong(1, value.getRoutePlanId());
        stmt.bindLong(2, value.getWorkerId());
        stmt.bindLong(3, value.getTruckId());
        // Name and date may be null, so each is bound as SQL NULL in that case; the three int ids
        // are always bound as numbers.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getRouteDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRouteDate());
        }
      }
    };
    this.__deletionAdapterOfRoutePlanEntity = new EntityDeletionOrUpdateAdapter<RoutePlanEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the key is matched, so the other fields of the passed entity need not equal the
        // stored row; an id that isn't stored deletes nothing and raises no error.
        return "DELETE FROM `route_plan_table` WHERE `routePlanId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoutePlanEntity value) {
        stmt.bindLong(1, value.getRoutePlanId());
      }
    };
    this.__updateAdapterOfRoutePlanEntity = new EntityDeletionOrUpdateAdapter<RoutePlanEntity>(__db) {
      @Override
      public String createQuery() {
        // The key appears twice and gets the same value both times: position 1 rewrites it and
        // position 6 finds the row. An update can therefore change every column except
        // routePlanId, and an id with no row writes nothing.
        return "UPDATE OR ABORT `route_plan_table` SET `routePlanId` = ?,`id_worker` = ?,`id_truck` = ?,`name` = ?,`route_date` = ? WHERE `routePlanId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoutePlanEntity value) {
        stmt.bindLong(1, value.getRoutePlanId());
        stmt.bindLong(2, value.getWorkerId());
        stmt.bindLong(3, value.getTruckId());
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getRouteDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getRouteDate());
        }
        // Parameter 6 is the WHERE key, matched against the stored row.
        stmt.bindLong(6, value.getRoutePlanId());
      }
    };
  }

  @Override
  public void insert(final RoutePlanEntity routePlanEntity) {
    // Throws if this blocking call is made from within a suspending transaction on a different
    // coroutine context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRoutePlanEntity.insert(routePlanEntity);
      // Reached only if the insert returned normally; if it threw, this is skipped and
      // endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, so a thrown exception still closes the transaction instead of leaving
      // it open.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RoutePlanEntity routePlanEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is dropped here, so callers can't tell
      // whether the row existed.
      __deletionAdapterOfRoutePlanEntity.handle(routePlanEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RoutePlanEntity routePlanEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As in delete, the affected-row count is dropped, so updating an id that isn't stored
      // passes silently.
      __updateAdapterOfRoutePlanEntity.handle(routePlanEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RoutePlanEntity> getAllRoutePlans() {
    // With no WHERE or ORDER BY, every row comes back in whatever order SQLite yields, and an
    // empty table gives an empty list.
    final String _sql = "SELECT * FROM route_plan_table";
    // The 0 is the argument count; this query has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a column missing from the
      // result throws IllegalArgumentException.
      final int _cursorIndexOfRoutePlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "routePlanId");
      final int _cursorIndexOfWorkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_worker");
      final int _cursorIndexOfTruckId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_truck");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
      // Sized to the row count so the list doesn't grow while it fills.
      final List<RoutePlanEntity> _result = new ArrayList<RoutePlanEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RoutePlanEntity _item;
        final int _tmpRoutePlanId;
        // The ids are read with getInt, so a NULL in one of these columns would come back as 0.
        _tmpRoutePlanId = _cursor.getInt(_cursorIndexOfRoutePlanId);
        final int _tmpWorkerId;
        _tmpWorkerId = _cursor.getInt(_cursorIndexOfWorkerId);
        final int _tmpTruckId;
        _tmpTruckId = _cursor.getInt(_cursorIndexOfTruckId);
        final String _tmpName;
        // isNull is checked first so that a NULL name stays null in the entity.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRouteDate;
        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
          _tmpRouteDate = null;
        } else {
          _tmpRouteDate = _cursor.getString(_cursorIndexOfRouteDate);
        }
        // The constructor arguments follow the order id, worker, truck, name, date, the same order
        // used for binding.
        _item = new RoutePlanEntity(_tmpRoutePlanId,_tmpWorkerId,_tmpTruckId,_tmpName,_tmpRouteDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both run even when mapping throws; release returns the query to Room's shared pool for
      // reuse.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose id_worker matches, or an empty list if there is none. With no ORDER
  // BY, the order of a worker's plans is up to SQLite.
  @Override
  public List<RoutePlanEntity> getRoutesForWorker(final int workerId) {
    final String _sql = "SELECT * FROM route_plan_table WHERE id_worker = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder takes the worker id as a long.
    _statement.bindLong(_argIndex, workerId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRoutePlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "routePlanId");
      final int _cursorIndexOfWorkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_worker");
      final int _cursorIndexOfTruckId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_truck");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
      final List<RoutePlanEntity> _result = new ArrayList<RoutePlanEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RoutePlanEntity _item;
        final int _tmpRoutePlanId;
        // Rows are mapped exactly as in getAllRoutePlans, so both readers must change together if
        // a column is added.
        _tmpRoutePlanId = _cursor.getInt(_cursorIndexOfRoutePlanId);
        final int _tmpWorkerId;
        _tmpWorkerId = _cursor.getInt(_cursorIndexOfWorkerId);
        final int _tmpTruckId;
        _tmpTruckId = _cursor.getInt(_cursorIndexOfTruckId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRouteDate;
        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
          _tmpRouteDate = null;
        } else {
          _tmpRouteDate = _cursor.getString(_cursorIndexOfRouteDate);
        }
        _item = new RoutePlanEntity(_tmpRoutePlanId,_tmpWorkerId,_tmpTruckId,_tmpName,_tmpRouteDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RoutePlanEntity getRoutePlan(final int routePlanId) {
    // routePlanId is the key that delete and update match on, so at most one row is expected; only
    // the first row is read in any case.
    final String _sql = "SELECT * FROM route_plan_table WHERE routePlanId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, routePlanId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRoutePlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "routePlanId");
      final int _cursorIndexOfWorkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_worker");
      final int _cursorIndexOfTruckId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_truck");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRouteDate = CursorUtil.getColumnIndexOrThrow(_cursor, "route_date");
      final RoutePlanEntity _result;
      // moveToFirst returns false on an empty result, which makes an unknown id return null.
      if(_cursor.moveToFirst()) {
        final int _tmpRoutePlanId;
        _tmpRoutePlanId = _cursor.getInt(_cursorIndexOfRoutePlanId);
        final int _tmpWorkerId;
        _tmpWorkerId = _cursor.getInt(_cursorIndexOfWorkerId);
        final int _tmpTruckId;
        _tmpTruckId = _cursor.getInt(_cursorIndexOfTruckId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpRouteDate;
        if (_cursor.isNull(_cursorIndexOfRouteDate)) {
          _tmpRouteDate = null;
        } else {
          _tmpRouteDate = _cursor.getString(_cursorIndexOfRouteDate);
        }
        _result = new RoutePlanEntity(_tmpRoutePlanId,_tmpWorkerId,_tmpTruckId,_tmpName,_tmpRouteDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, because every mapped field is an int or a String that SQLite stores directly, so no
  // type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
