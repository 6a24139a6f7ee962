/*
 * Stores links between a route plan and a picking head as rows of route_plan_picking_table, each
 * identified by both ids together. The constructor builds three adapters that hold the SQL and the
 * parameter binding. Insert, delete and update each run one adapter call inside a transaction that
 * commits only if the call returns normally. This class only writes rows and has no query method.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanPickingEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoutePlanPickingDao_Impl implements RoutePlanPickingDao {
  private final RoomDatabase __db;

  // As with the other adapters, the INSERT is compiled on first use and reused afterwards.
  private final EntityInsertionAdapter<RoutePlanPickingEntity> __insertionAdapterOfRoutePlanPickingEntity;

  private final EntityDeletionOrUpdateAdapter<RoutePlanPickingEntity> __deletionAdapterOfRoutePlanPickingEntity;

  private final EntityDeletionOrUpdateAdapter<RoutePlanPickingEntity> __updateAdapterOfRoutePlanPickingEntity;

  public RoutePlanPickingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoutePlanPickingEntity = new EntityInsertionAdapter<RoutePlanPickingEntity>(__db) {
      @Override
      public String createQuery() {
        // There is no nullif here, so both ids are stored exactly as given, 0 included. With OR
        // ABORT, a constraint violation throws and the transaction in insert rolls back.
        return "INSERT OR ABORT INTO `route_plan_picking_table` (`routePlanId`,`pickingHeadId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoutePlanPickingEntity value) {
        // Position 1 is the route plan id and position 2 the picking head id, matching the column
        // list above.
        stmt.bindLong(1, value.getRoutePlanId());
        stmt.bindLong(2, value.getPickingHeadId());
      }
    };
    this.__deletionAdapterOfRoutePlanPickingEntity = new EntityDeletionOrUpdateAdapter<RoutePlanPickingEntity>(__db) {
      @Override
      public String createQuery() {
        // A link is matched only by both ids together; a pair that isn't stored deletes nothing
        // and raises no error.
        return "DELETE FROM `route_plan_picking_table` WHERE `routePlanId` = ? AND `pickingHeadId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoutePlanPickingEntity value) {
        stmt.bindLong(1, value.getRoutePlanId());
        stmt.bindLong(2, value.getPickingHeadId());
      }
    };
    this.__updateAdapterOfRoutePlanPickingEntity = new EntityDeletionOrUpdateAdapter<RoutePlanPickingEntity>(__db) {
      @Override
      public String createQuery() {
        // Each column is set to the same value it is matched on, so a matched row keeps its
        // contents. To change a link, delete the old pair and insert the new one.
        return "UPDATE OR ABORT `route_plan_picking_table` SET `routePlanId` = ?,`pickingHeadId` = ? WHERE `routePlanId` = ? AND `pickingHeadId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoutePlanPickingEntity value) {
        stmt.bindLong(1, value.getRoutePlanId());
        stmt.bindLong(2, value.getPickingHeadId());
        // Positions 3 and 4 repeat the same ids for the WHERE clause.
        stmt.bindLong(3, value.getRoutePlanId());
        stmt.bindLong(4, value.getPickingHeadId());
      }
    };
  }

  @Override
  public void insert(final RoutePlanPickingEntity routePlanPickingEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRoutePlanPickingEntity.insert(routePlanPickingEntity);
      // Marks the insert for commit; if the insert threw, this is skipped and endTransaction rolls
      // it back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, so a failure still closes the transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RoutePlanPickingEntity routePlanPickingEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of removed rows is discarded, so callers don't learn whether the link existed.
      __deletionAdapterOfRoutePlanPickingEntity.handle(routePlanPickingEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RoutePlanPickingEntity routePlanPickingEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRoutePlanPickingEntity.handle(routePlanPickingEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Both fields are ints, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
