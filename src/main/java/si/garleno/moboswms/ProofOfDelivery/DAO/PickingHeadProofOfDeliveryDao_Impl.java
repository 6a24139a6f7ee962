/*
 * Maps proof-of-delivery records for picking heads to and from one table, using three statement
 * adapters built once in the constructor over the shared database handle. Each adapter pairs a
 * fixed SQL string with a bind step that copies the entity's fields into numbered parameters. The
 * public insert, delete and update methods each wrap one adapter call in its own transaction, so a
 * failure leaves the table unchanged.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import si.garleno.moboswms.ProofOfDelivery.Entities.PickingHeadProofOfDeliveryEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PickingHeadProofOfDeliveryDao_Impl implements PickingHeadProofOfDeliveryDao {
  // Shared by all three adapters and every public method; the adapters compile their statements
  // against it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PickingHeadProofOfDeliveryEntity> __insertionAdapterOfPickingHeadProofOfDeliveryEntity;

  private final EntityDeletionOrUpdateAdapter<PickingHeadProofOfDeliveryEntity> __deletionAdapterOfPickingHeadProofOfDeliveryEntity;

  private final EntityDeletionOrUpdateAdapter<PickingHeadProofOfDeliveryEntity> __updateAdapterOfPickingHeadProofOfDeliveryEntity;

  public PickingHeadProofOfDeliveryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPickingHeadProofOfDeliveryEntity = new EntityInsertionAdapter<PickingHeadProofOfDeliveryEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an entity with id 0 is stored without a
        // caller-chosen key while id 7 is stored as 7; OR ABORT makes a constraint violation throw
        // and undo this statement.
        return "INSERT OR ABORT INTO `picking_head_proof_of_delivery_table` (`proofOfDeliveryId`,`id_picking_head`,`id_worker`,`receiver_name`,`receiver_signature`,`delivered_date_time`,`gps_latitude`,`gps_longitude`,`delivery_note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PickingHeadProofOfDeliveryEntity value) {
        // Parameter numbers follow the column list order in createQuery, so adding or reordering a
        // column means changing both together.
        stmt.bindLong(1, value.getProofOfDeliveryId());
        stmt.bindLong(2, value.getPickingHeadId());
        stmt.bindLong(3, value.getWorkerId());
        // Object fields are checked for null and bound as SQL NULL, while the numeric ids are
        // always bound as longs.
        if (value.getReceiverName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReceiverName());
        }
        if (value.getReceiverSignature() == null) {
          stmt.bindNull(5);
        } else {
          // The signature is stored as raw bytes, not text.
          stmt.bindBlob(5, value.getReceiverSignature());
        }
        if (value.getDeliveredDateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeliveredDateTime());
        }
        if (value.getGpsLatitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGpsLatitude());
        }
        if (value.getGpsLongitude() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGpsLongitude());
        }
        if (value.getDeliveryNote() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeliveryNote());
        }
      }
    };
    this.__deletionAdapterOfPickingHeadProofOfDeliveryEntity = new EntityDeletionOrUpdateAdapter<PickingHeadProofOfDeliveryEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by key, so every other field of the passed entity is ignored.
        return "DELETE FROM `picking_head_proof_of_delivery_table` WHERE `proofOfDeliveryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PickingHeadProofOfDeliveryEntity value) {
        stmt.bindLong(1, value.getProofOfDeliveryId());
      }
    };
    this.__updateAdapterOfPickingHeadProofOfDeliveryEntity = new EntityDeletionOrUpdateAdapter<PickingHeadProofOfDeliveryEntity>(__db) {
      @Override
      public String createQuery() {
        // The key appears twice: once in SET and once in WHERE, so a row keeps its key, and an
        // entity whose key matches no row changes nothing.
        return "UPDATE OR ABORT `picking_head_proof_of_delivery_table` SET `proofOfDeliveryId` = ?,`id_picking_head` = ?,`id_worker` = ?,`receiver_name` = ?,`receiver_signature` = ?,`delivered_date_time` = ?,`gps_latitude` = ?,`gps_longitude` = ?,`delivery_note` = ? WHERE `proofOfDeliveryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PickingHeadProofOfDeliveryEntity value) {
        stmt.bindLong(1, value.getProofOfDeliveryId());
        stmt.bindLong(2, value.getPickingHeadId());
        stmt.bindLong(3, value.getWorkerId());
        if (value.getReceiverName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getReceiverName());
        }
        if (value.getReceiverSignature() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getReceiverSignature());
        }
        if (value.getDeliveredDateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeliveredDateTime());
        }
        if (value.getGpsLatitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGpsLatitude());
        }
        if (value.getGpsLongitude() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGpsLongitude());
        }
        if (value.getDeliveryNote() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeliveryNote());
        }
        // Tenth parameter feeds the WHERE clause and must be the same key bound first.
        stmt.bindLong(10, value.getProofOfDeliveryId());
      }
    };
  }

  @Override
  public void insert(final PickingHeadProofOfDeliveryEntity pickingHeadProofOfDeliveryEntity) {
    // Blocking work is refused while a suspending transaction is active on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPickingHeadProofOfDeliveryEntity.insert(pickingHeadProofOfDeliveryEntity);
      // Reached only if the insert did not throw; otherwise endTransaction rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PickingHeadProofOfDeliveryEntity pickingHeadProofOfDeliveryEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows were affected, and that count is discarded, so deleting a
      // missing row passes silently.
      __deletionAdapterOfPickingHeadProofOfDeliveryEntity.handle(pickingHeadProofOfDeliveryEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PickingHeadProofOfDeliveryEntity pickingHeadProofOfDeliveryEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPickingHeadProofOfDeliveryEntity.handle(pickingHeadProofOfDeliveryEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Every column maps to a primitive, String or byte array, so no type converters are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
