/*
 * Reads and writes worker_table rows as WorkerEntity objects through Room. The constructor builds
 * one prepared adapter for each write (insert, delete by id, update by id) and a shared DELETE-all
 * statement. Each public method wraps one of these in a begin, successful, end sequence on the
 * same RoomDatabase. bindWorker fills the columns shared by insert and update, and readWorker
 * turns a cursor row back into an entity for both queries. Pooled statements and cursors are
 * released in finally blocks, so they are returned even when SQL throws.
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

import si.garleno.moboswms.ProofOfDelivery.Entities.WorkerEntity;

/**
 * Room DAO for worker_table, kept by hand like the other DAOs. Every write runs in its own
 * transaction; reads map each column by name into a WorkerEntity.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkerDao_Impl implements WorkerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WorkerEntity> __insertionAdapterOfWorkerEntity;

  private final EntityDeletionOrUpdateAdapter<WorkerEntity> __deletionAdapterOfWorkerEntity;

  private final EntityDeletionOrUpdateAdapter<WorkerEntity> __updateAdapterOfWorkerEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFromWorker;

  public WorkerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkerEntity = new EntityInsertionAdapter<WorkerEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a workerId of 0 into NULL, so SQLite assigns the next id. For example, a
        // new WorkerEntity with the default id 0 gets a fresh id, while an entity with id 7 is
        // inserted as 7. OR ABORT makes a clash on an existing id throw instead of replacing the
        // row.
        return "INSERT OR ABORT INTO `worker_table` (`workerId`,`pin`,`full_name`,`is_disabled`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkerEntity value) {
        bindWorker(stmt, value);
      }
    };
    this.__deletionAdapterOfWorkerEntity = new EntityDeletionOrUpdateAdapter<WorkerEntity>(__db) {
      @Override
      public String createQuery() {
        // Only workerId is matched, so the other fields of the passed entity play no part. An id
        // with no row deletes nothing.
        return "DELETE FROM `worker_table` WHERE `workerId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkerEntity value) {
        stmt.bindLong(1, value.getWorkerId());
      }
    };
    this.__updateAdapterOfWorkerEntity = new EntityDeletionOrUpdateAdapter<WorkerEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `worker_table` SET `workerId` = ?,`pin` = ?,`full_name` = ?,`is_disabled` = ? WHERE `workerId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkerEntity value) {
        bindWorker(stmt, value);
        // Slot 5 feeds the WHERE clause with the same id bound in slot 1, so the row keeps its key
        // and only pin, full_name and is_disabled change. If no row has that id, nothing is
        // updated.
        stmt.bindLong(5, value.getWorkerId());
      }
    };
    // SharedSQLiteStatement compiles the statement once and hands it out through acquire and
    // release, so repeated calls reuse it.
    this.__preparedStmtOfDeleteAllFromWorker = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM worker_table";
      }
    };
  }

  // The four columns in table order, for both the insert and the SET list of the update.
  private static void bindWorker(SupportSQLiteStatement stmt, WorkerEntity value) {
    stmt.bindLong(1, value.getWorkerId());
    if (value.getPin() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getPin());
    }
    if (value.getFullName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getFullName());
    }
    stmt.bindLong(4, value.isDisabled());
  }

  @Override
  public void insert(final WorkerEntity worker) {
    // Room throws here if the thread is inside a suspending transaction, where a blocking call
    // like this would not join it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWorkerEntity.insert(worker);
      __db.setTransactionSuccessful();
    } finally {
      // If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the write
      // back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final WorkerEntity worker) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfWorkerEntity.handle(worker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final WorkerEntity worker) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWorkerEntity.handle(worker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllFromWorker() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFromWorker.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so no other caller can acquire
      // it while this DELETE may still be running.
      __preparedStmtOfDeleteAllFromWorker.release(_stmt);
    }
  }

  @Override
  public List<WorkerEntity> getAllWorkers() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM worker_table", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized to the row count, so filling it never grows it.
      final List<WorkerEntity> _result = new ArrayList<WorkerEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readWorker(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The first worker with this PIN, or null.
  @Override
  public WorkerEntity getWorker(final String pin) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM worker_table WHERE pin = ? LIMIT 1", 1);
    // In SQL, pin = NULL is never true, so a null PIN always yields null from this method.
    if (pin == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, pin);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // With no ORDER BY, SQLite decides which of several workers sharing a PIN comes first.
      return _cursor.moveToFirst() ? readWorker(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  static WorkerEntity readWorker(Cursor _cursor) {
    // Indexes are looked up by column name on every call, so the column order of SELECT * does not
    // matter. A missing column throws instead of reading a wrong value.
    final int _cursorIndexOfWorkerId = CursorUtil.getColumnIndexOrThrow(_cursor, "workerId");
    final int _cursorIndexOfPin = CursorUtil.getColumnIndexOrThrow(_cursor, "pin");
    final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "full_name");
    final int _cursorIndexOfIsDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_disabled");
    final String _tmpPin = _cursor.isNull(_cursorIndexOfPin) ? null : _cursor.getString(_cursorIndexOfPin);
    final String _tmpFullName = _cursor.isNull(_cursorIndexOfFullName) ? null : _cursor.getString(_cursorIndexOfFullName);
    return new WorkerEntity(_cursor.getInt(_cursorIndexOfWorkerId), _tmpPin, _tmpFullName, _cursor.getInt(_cursorIndexOfIsDisabled));
  }

  // Every column maps to Int or String, which Room binds natively, so no type converters are
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
