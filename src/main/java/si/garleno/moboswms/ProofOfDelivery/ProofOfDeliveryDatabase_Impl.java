/*
 * Defines the SQLite schema for a Room database of delivery documents, picking orders, route
 * plans, workers, trucks and customer contacts, and hands out its data-access objects. Room calls
 * createOpenHelper to get a helper whose callback creates the eleven tables on a new file, drops
 * them on a destructive migration, and on every open turns on foreign keys and starts the
 * invalidation tracker. onValidateSchema checks each table read from the file against the expected
 * columns, keys and foreign keys, and reports the first mismatch. createAllTables, dropAllTables,
 * the validator, createInvalidationTracker and clearAllTables each name the same eleven tables, so
 * a table change must be made in all five. Each DAO getter builds its object once per database
 * instance and caches it in a volatile field.
 */
package si.garleno.moboswms.ProofOfDelivery;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentHeadDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentHeadDao_Impl;
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentHeadProofOfDeliveryDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentHeadProofOfDeliveryDao_Impl;
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentPositionDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentPositionDao_Impl;
import si.garleno.moboswms.ProofOfDelivery.DAO.PickingHeadDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.PickingHeadDao_Impl;
import si.garleno.moboswms.ProofOfDelivery.DAO.PickingHeadProofOfDeliveryDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.PickingHeadProofOfDeliveryDao_Impl;
import si.garleno.moboswms.ProofOfDelivery.DAO.PickingPositionDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.PickingPositionDao_Impl;
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao_Impl;
import si.garleno.moboswms.ProofOfDelivery.DAO.RoutePlanDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.RoutePlanDao_Impl;
import si.garleno.moboswms.ProofOfDelivery.DAO.RoutePlanPickingDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.RoutePlanPickingDao_Impl;
import si.garleno.moboswms.ProofOfDelivery.DAO.TruckDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.TruckDao_Impl;
import si.garleno.moboswms.ProofOfDelivery.DAO.WorkerDao;
import si.garleno.moboswms.ProofOfDelivery.DAO.WorkerDao_Impl;

/**
 * Implements the DAO getters declared by ProofOfDeliveryDatabase and overrides the RoomDatabase
 * hooks for opening, validating, observing and clearing the file.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProofOfDeliveryDatabase_Impl extends ProofOfDeliveryDatabase {

  // Cached DAO instances, one per getter and null until first requested. They are volatile so the
  // unlocked null check at the top of each getter sees a fully constructed object written by
  // another thread.
  private volatile DocumentHeadDao _documentHeadDao;

  private volatile DocumentHeadProofOfDeliveryDao _documentHeadProofOfDeliveryDao;

  private volatile DocumentPositionDao _documentPositionDao;

  private volatile PickingHeadDao _pickingHeadDao;

  private volatile PickingHeadProofOfDeliveryDao _pickingHeadProofOfDeliveryDao;

  private volatile PickingPositionDao _pickingPositionDao;

  private volatile RoutePlanDao _routePlanDao;

  private volatile RoutePlanPickingDao _routePlanPickingDao;

  private volatile WorkerDao _workerDao;

  private volatile TruckDao _truckDao;

  // Cache for the query DAO; unlike the others it has no matching table, and it is filled by the
  // same double-checked getter.
  private volatile QueryDao _queryDao;

  // Builds the helper Room uses for every connection: a RoomOpenHelper callback carrying the
  // schema version, the DDL and the validator, wrapped in a helper from the factory set in the
  // Room builder.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 12 is the schema version. Raising it without a matching migration leads into dropAllTables,
    // or makes opening fail, depending on the configuration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      // RoomOpenHelper calls this when the file has no schema yet, and again after dropAllTables
      // during a destructive migration. IF NOT EXISTS makes a repeated run leave existing tables
      // untouched.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Customer name, address, city, postal code, country, country code and status are NOT
        // NULL, so every insert must supply them. Head numbers, package count and contact fields
        // may be null. AUTOINCREMENT stops SQLite from reusing ids of deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `document_head_table` (`documentHeadId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wms_head_number` TEXT, `erp_head_number` TEXT, `number_of_packages` INTEGER, `customer_erp_code` TEXT, `customer_name` TEXT NOT NULL, `customer_address` TEXT NOT NULL, `customer_city` TEXT NOT NULL, `customer_postal_code` TEXT NOT NULL, `customer_country` TEXT NOT NULL, `customer_country_code` TEXT NOT NULL, `customer_contact` TEXT, `customer_phone` TEXT, `customer_email` TEXT, `note` TEXT, `status` INTEGER NOT NULL, `courier_package_number` TEXT, `scanned_courier_package_numbers` TEXT)");
        // One row per document per route plan. The composite key (id_route_plan, id_document_head)
        // lets a document appear on several plans but at most once on each. Deleting the plan or
        // the document head removes the row through ON DELETE CASCADE, which acts only while
        // foreign_keys is on. route_plan_table is referenced before it is created; SQLite accepts
        // this because foreign key targets are resolved when rows are checked, not at CREATE time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `document_head_proof_of_delivery_table` (`id_route_plan` INTEGER NOT NULL, `id_document_head` INTEGER NOT NULL, `id_worker_assignee` INTEGER NOT NULL, `id_worker_create` INTEGER, `created_date_time` TEXT NOT NULL, `id_worker_close` INTEGER, `closed_date_time` TEXT NOT NULL, `receiver_name` TEXT, `receiver_signature` BLOB NOT NULL, `delivered_date_time` TEXT NOT NULL, `gps_latitude` TEXT NOT NULL, `gps_longitude` TEXT NOT NULL, `delivery_note` TEXT NOT NULL, `signature_status` INTEGER NOT NULL, `upload_status` INTEGER NOT NULL, `packages_confirmed` INTEGER NOT NULL, `delivery_order` INTEGER NOT NULL, `contact_name` TEXT, `contact_email` TEXT, PRIMARY KEY(`id_route_plan`, `id_document_head`), FOREIGN KEY(`id_route_plan`) REFERENCES `route_plan_table`(`routePlanId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`id_document_head`) REFERENCES `document_head_table`(`documentHeadId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Line items of a document head, removed with their head by the cascade. amount is REAL
        // NOT NULL, so quantities are stored as floating point and cannot be missing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `document_position_table` (`documentPositionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_document_head` INTEGER NOT NULL, `product_code` TEXT, `product_name` TEXT, `product_serial` TEXT, `note` TEXT, `amount` REAL NOT NULL, FOREIGN KEY(`id_document_head`) REFERENCES `document_head_table`(`documentHeadId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Same customer columns as document_head_table, plus payment columns. payment_sum_amount
        // and payment_cash_on_delivery are nullable, so code reading them must handle a missing
        // value as well as a number.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `picking_head_table` (`pickingHeadId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `erp_head_number` TEXT, `payment_sum_amount` REAL, `payment_method_name` TEXT, `payment_cash_on_delivery` INTEGER, `customer_erp_code` TEXT, `customer_name` TEXT NOT NULL, `customer_address` TEXT NOT NULL, `customer_city` TEXT NOT NULL, `customer_postal_code` TEXT NOT NULL, `customer_country` TEXT NOT NULL, `customer_country_code` TEXT NOT NULL, `customer_contact` TEXT, `customer_phone` TEXT, `customer_email` TEXT, `note` TEXT, `status` INTEGER NOT NULL)");
        // Unlike the document variant, this table is keyed by its own autoincrement id, so several
        // rows may point at the same picking head. All of them are removed when that head is
        // deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `picking_head_proof_of_delivery_table` (`proofOfDeliveryId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_picking_head` INTEGER NOT NULL, `id_worker` INTEGER NOT NULL, `receiver_name` TEXT, `receiver_signature` BLOB NOT NULL, `delivered_date_time` TEXT NOT NULL, `gps_latitude` TEXT NOT NULL, `gps_longitude` TEXT NOT NULL, `delivery_note` TEXT NOT NULL, FOREIGN KEY(`id_picking_head`) REFERENCES `picking_head_table`(`pickingHeadId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Line items of a picking head, with the same shape as document positions and the same
        // cascade on head deletion.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `picking_position_table` (`pickingPositionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_picking_head` INTEGER NOT NULL, `product_code` TEXT, `product_name` TEXT, `product_serial` TEXT, `note` TEXT, `amount` REAL NOT NULL, FOREIGN KEY(`id_picking_head`) REFERENCES `picking_head_table`(`pickingHeadId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // id_worker and id_truck are NOT NULL integers with no REFERENCES clause. SQLite therefore
        // does not check that the worker or truck exists, and deleting either leaves the plan in
        // place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `route_plan_table` (`routePlanId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_worker` INTEGER NOT NULL, `id_truck` INTEGER NOT NULL, `name` TEXT NOT NULL, `route_date` TEXT NOT NULL)");
        // pin is nullable TEXT. is_disabled is a NOT NULL integer, so every worker row carries an
        // explicit value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `worker_table` (`workerId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pin` TEXT, `full_name` TEXT NOT NULL, `is_disabled` INTEGER NOT NULL)");
        // name and registry_number are required. Weight and volume limits are nullable REAL
        // values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `truck_table` (`truckId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `registry_number` TEXT NOT NULL, `description` TEXT, `maximal_weight` REAL, `maximal_volume` REAL)");
        // Link table between route plans and picking heads. The composite key stops the same pair
        // from being linked twice, and deleting either side removes the link.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `route_plan_picking_table` (`routePlanId` INTEGER NOT NULL, `pickingHeadId` INTEGER NOT NULL, PRIMARY KEY(`routePlanId`, `pickingHeadId`), FOREIGN KEY(`routePlanId`) REFERENCES `route_plan_table`(`routePlanId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`pickingHeadId`) REFERENCES `picking_head_table`(`pickingHeadId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The single-column key has no AUTOINCREMENT, so SQLite may reuse ids of deleted contacts.
        // Every other column is nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `customer_contact_table` (`customerContactId` INTEGER NOT NULL, `customer_erp_code` TEXT, `contact_name` TEXT, `contact_last_name` TEXT, `contact_email` TEXT, `contact_phone` TEXT, `contact_mobile_phone` TEXT, `contact_function` TEXT, `contact_address` TEXT, `contact_note` TEXT, PRIMARY KEY(`customerContactId`))");
        // Room's own bookkeeping table. It is kept out of dropAllTables and clearAllTables, so the
        // stored hash survives both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first hash string passed to RoomOpenHelper at the
        // end of the delegate. On later opens Room compares the two to detect a schema that
        // changed without a version change. 42 is the fixed row id Room reads the hash from.
        // INSERT OR REPLACE overwrites any earlier row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6ed9e6cfd7a85842674085d0e7b1cc42')");
      }

      // Used when Room falls back to destructive migration. Every entity table is removed, but
      // room_master_table is kept because createAllTables overwrites its row. Registered callbacks
      // are then told through onDestructiveMigration, while the file holds no entity tables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // With foreign keys off during migration, the drop order does not have to follow parent
        // and child links.
        _db.execSQL("DROP TABLE IF EXISTS `document_head_table`");
        _db.execSQL("DROP TABLE IF EXISTS `document_head_proof_of_delivery_table`");
        _db.execSQL("DROP TABLE IF EXISTS `document_position_table`");
        _db.execSQL("DROP TABLE IF EXISTS `picking_head_table`");
        _db.execSQL("DROP TABLE IF EXISTS `picking_head_proof_of_delivery_table`");
        _db.execSQL("DROP TABLE IF EXISTS `picking_position_table`");
        _db.execSQL("DROP TABLE IF EXISTS `route_plan_table`");
        _db.execSQL("DROP TABLE IF EXISTS `worker_table`");
        _db.execSQL("DROP TABLE IF EXISTS `truck_table`");
        _db.execSQL("DROP TABLE IF EXISTS `route_plan_picking_table`");
        _db.execSQL("DROP TABLE IF EXISTS `customer_contact_table`");
        // mCallbacks can be null, so it is checked before the loop. The loop reads the size once
        // and walks by index.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file and passes the event to each registered callback,
      // in registration order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, not just the first one.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection before anything else, so the invalidation tracker and the
        // callbacks below work against the opened database.
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off on each new connection. Without this line
        // every ON DELETE CASCADE in the schema would do nothing and orphaned rows would remain.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker's change-tracking state on this connection, so queries observed
        // through the tracker are told when the listed tables change.
        internalInitInvalidationTracker(_db);
        // User callbacks run last, with keys already enforced and the tracker already running.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration. DBUtil.dropFtsSyncTriggers removes Room's full-text sync
      // triggers from the file. No table here is a full-text table, and the empty shadow-table map
      // in createInvalidationTracker agrees.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is restored after migration, because this schema has no full-text triggers to
      // recreate.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected description of each table and compares it with the table as read from
      // the file. The first table that differs returns an invalid result carrying both
      // descriptions, and Room then fails the open. If all tables match, the result is valid.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map size is an initial capacity only; the map grows as the column entries are added.
        final HashMap<String, TableInfo.Column> _columnsDocumentHeadTable = new HashMap<String, TableInfo.Column>(16);
        // Column arguments are name, declared type, NOT NULL flag, position in the primary key
        // (1-based, 0 when not in the key), default value (null for none) and origin. This column
        // is the whole key, so its position is 1.
        _columnsDocumentHeadTable.put("documentHeadId", new TableInfo.Column("documentHeadId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("wms_head_number", new TableInfo.Column("wms_head_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("erp_head_number", new TableInfo.Column("erp_head_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("number_of_packages", new TableInfo.Column("number_of_packages", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("customer_erp_code", new TableInfo.Column("customer_erp_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("customer_name", new TableInfo.Column("customer_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("customer_address", new TableInfo.Column("customer_address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("customer_city", new TableInfo.Column("customer_city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("customer_postal_code", new TableInfo.Column("customer_postal_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("customer_country", new TableInfo.Column("customer_country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("customer_country_code", new TableInfo.Column("customer_country_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("customer_contact", new TableInfo.Column("customer_contact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("customer_phone", new TableInfo.Column("customer_phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("customer_email", new TableInfo.Column("customer_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // status is NOT NULL here and in the CREATE statement. The flag in each column entry must
        // match the DDL above, or validation fails on an otherwise correct file.
        _columnsDocumentHeadTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("courier_package_number", new TableInfo.Column("courier_package_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadTable.put("scanned_courier_package_numbers", new TableInfo.Column("scanned_courier_package_numbers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This table expects no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentHeadTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocumentHeadTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentHeadTable = new TableInfo("document_head_table", _columnsDocumentHeadTable, _foreignKeysDocumentHeadTable, _indicesDocumentHeadTable);
        // TableInfo.read asks SQLite for the live table's columns, foreign keys and indices, so
        // the check reflects the actual file and not the entity classes.
        final TableInfo _existingDocumentHeadTable = TableInfo.read(_db, "document_head_table");
        // Equality covers the table name, columns, foreign keys and indices. A NOT NULL flag that
        // differs on a single column is enough to fail.
        if (!_infoDocumentHeadTable.equals(_existingDocumentHeadTable)) {
          // The message names the entity class, so a failure points at the Java type whose mapping
          // no longer matches the file.
          return new RoomOpenHelper.ValidationResult(false, "document_head_table(si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadEntity).\n"
                  + " Expected:\n" + _infoDocumentHeadTable + "\n"
                  + " Found:\n" + _existingDocumentHeadTable);
        }
        // The proof-of-delivery table for documents is checked the same way, with its 19 columns
        // and two parent links.
        final HashMap<String, TableInfo.Column> _columnsDocumentHeadProofOfDeliveryTable = new HashMap<String, TableInfo.Column>(17);
        // Key position 1 must follow the order of PRIMARY KEY(`id_route_plan`, `id_document_head`)
        // in the CREATE statement.
        _columnsDocumentHeadProofOfDeliveryTable.put("id_route_plan", new TableInfo.Column("id_route_plan", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 completes the composite key. If the two positions were swapped, validation
        // would fail even though the same columns form the key.
        _columnsDocumentHeadProofOfDeliveryTable.put("id_document_head", new TableInfo.Column("id_document_head", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("id_worker_assignee", new TableInfo.Column("id_worker_assignee", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("id_worker_create", new TableInfo.Column("id_worker_create", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("created_date_time", new TableInfo.Column("created_date_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("id_worker_close", new TableInfo.Column("id_worker_close", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("closed_date_time", new TableInfo.Column("closed_date_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("receiver_name", new TableInfo.Column("receiver_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The signature blob is expected to be NOT NULL, matching the DDL, so every stored proof
        // must carry some blob value.
        _columnsDocumentHeadProofOfDeliveryTable.put("receiver_signature", new TableInfo.Column("receiver_signature", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("delivered_date_time", new TableInfo.Column("delivered_date_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("gps_latitude", new TableInfo.Column("gps_latitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("gps_longitude", new TableInfo.Column("gps_longitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("delivery_note", new TableInfo.Column("delivery_note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("signature_status", new TableInfo.Column("signature_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("upload_status", new TableInfo.Column("upload_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("packages_confirmed", new TableInfo.Column("packages_confirmed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("delivery_order", new TableInfo.Column("delivery_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("contact_name", new TableInfo.Column("contact_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentHeadProofOfDeliveryTable.put("contact_email", new TableInfo.Column("contact_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both parent links are expected, each with ON DELETE CASCADE and ON UPDATE NO ACTION.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentHeadProofOfDeliveryTable = new HashSet<TableInfo.ForeignKey>(2);
        // ForeignKey arguments are referenced table, delete action, update action, local columns
        // and referenced columns. The action strings must match what SQLite reports for the
        // REFERENCES clause.
        _foreignKeysDocumentHeadProofOfDeliveryTable.add(new TableInfo.ForeignKey("route_plan_table", "CASCADE", "NO ACTION",Arrays.asList("id_route_plan"),Arrays.asList("routePlanId")));
        _foreignKeysDocumentHeadProofOfDeliveryTable.add(new TableInfo.ForeignKey("document_head_table", "CASCADE", "NO ACTION",Arrays.asList("id_document_head"),Arrays.asList("documentHeadId")));
        final HashSet<TableInfo.Index> _indicesDocumentHeadProofOfDeliveryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentHeadProofOfDeliveryTable = new TableInfo("document_head_proof_of_delivery_table", _columnsDocumentHeadProofOfDeliveryTable, _foreignKeysDocumentHeadProofOfDeliveryTable, _indicesDocumentHeadProofOfDeliveryTable);
        // Reads the live document proof table for comparison.
        final TableInfo _existingDocumentHeadProofOfDeliveryTable = TableInfo.read(_db, "document_head_proof_of_delivery_table");
        if (!_infoDocumentHeadProofOfDeliveryTable.equals(_existingDocumentHeadProofOfDeliveryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "document_head_proof_of_delivery_table(si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity).\n"
                  + " Expected:\n" + _infoDocumentHeadProofOfDeliveryTable + "\n"
                  + " Found:\n" + _existingDocumentHeadProofOfDeliveryTable);
        }
        // Document positions: seven columns with a single autoincrement key and one parent link.
        final HashMap<String, TableInfo.Column> _columnsDocumentPositionTable = new HashMap<String, TableInfo.Column>(7);
        _columnsDocumentPositionTable.put("documentPositionId", new TableInfo.Column("documentPositionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentPositionTable.put("id_document_head", new TableInfo.Column("id_document_head", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentPositionTable.put("product_code", new TableInfo.Column("product_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentPositionTable.put("product_name", new TableInfo.Column("product_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentPositionTable.put("product_serial", new TableInfo.Column("product_serial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentPositionTable.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocumentPositionTable.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentPositionTable = new HashSet<TableInfo.ForeignKey>(1);
        // Expects the cascade link from id_document_head to document_head_table, the same one
        // declared in the CREATE statement.
        _foreignKeysDocumentPositionTable.add(new TableInfo.ForeignKey("document_head_table", "CASCADE", "NO ACTION",Arrays.asList("id_document_head"),Arrays.asList("documentHeadId")));
        final HashSet<TableInfo.Index> _indicesDocumentPositionTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentPositionTable = new TableInfo("document_position_table", _columnsDocumentPositionTable, _foreignKeysDocumentPositionTable, _indicesDocumentPositionTable);
        final TableInfo _existingDocumentPositionTable = TableInfo.read(_db, "document_position_table");
        if (!_infoDocumentPositionTable.equals(_existingDocumentPositionTable)) {
          return new RoomOpenHelper.ValidationResult(false, "document_position_table(si.garleno.moboswms.ProofOfDelivery.Entities.DocumentPositionEntity).\n"
                  + " Expected:\n" + _infoDocumentPositionTable + "\n"
                  + " Found:\n" + _existingDocumentPositionTable);
        }
        // Picking heads carry the same customer columns as document heads plus payment columns,
        // and no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsPickingHeadTable = new HashMap<String, TableInfo.Column>(17);
        _columnsPickingHeadTable.put("pickingHeadId", new TableInfo.Column("pickingHeadId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("erp_head_number", new TableInfo.Column("erp_head_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("payment_sum_amount", new TableInfo.Column("payment_sum_amount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("payment_method_name", new TableInfo.Column("payment_method_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expected nullable here, so a NOT NULL constraint added to the CREATE statement alone
        // would fail validation.
        _columnsPickingHeadTable.put("payment_cash_on_delivery", new TableInfo.Column("payment_cash_on_delivery", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("customer_erp_code", new TableInfo.Column("customer_erp_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("customer_name", new TableInfo.Column("customer_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("customer_address", new TableInfo.Column("customer_address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("customer_city", new TableInfo.Column("customer_city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("customer_postal_code", new TableInfo.Column("customer_postal_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("customer_country", new TableInfo.Column("customer_country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("customer_country_code", new TableInfo.Column("customer_country_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("customer_contact", new TableInfo.Column("customer_contact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("customer_phone", new TableInfo.Column("customer_phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("customer_email", new TableInfo.Column("customer_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPickingHeadTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPickingHeadTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPickingHeadTable = new TableInfo("picking_head_table", _columnsPickingHeadTable, _foreignKeysPickingHeadTable, _indicesPickingHeadTable);
        final TableInfo _existingPickingHeadTable = TableInfo.read(_db, "picking_head_table");
        if (!_infoPickingHeadTable.equals(_existingPickingHeadTable)) {
          return new RoomOpenHelper.ValidationResult(false, "picking_head_table(si.garleno.moboswms.ProofOfDelivery.Entities.PickingHeadEntity).\n"
                  + " Expected:\n" + _infoPickingHeadTable + "\n"
                  + " Found:\n" + _existingPickingHeadTable);
        }
        // Picking proofs: nine columns keyed by proofOfDeliveryId, with one parent link to picking
        // heads.
        final HashMap<String, TableInfo.Column> _columnsPickingHeadProofOfDeliveryTable = new HashMap<String, TableInfo.Column>(9);
        _columnsPickingHeadProofOfDeliveryTable.put("proofOfDeliveryId", new TableInfo.Column("proofOfDeliveryId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadProofOfDeliveryTable.put("id_picking_head", new TableInfo.Column("id_picking_head", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadProofOfDeliveryTable.put("id_worker", new TableInfo.Column("id_worker", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadProofOfDeliveryTable.put("receiver_name", new TableInfo.Column("receiver_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadProofOfDeliveryTable.put("receiver_signature", new TableInfo.Column("receiver_signature", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadProofOfDeliveryTable.put("delivered_date_time", new TableInfo.Column("delivered_date_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadProofOfDeliveryTable.put("gps_latitude", new TableInfo.Column("gps_latitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadProofOfDeliveryTable.put("gps_longitude", new TableInfo.Column("gps_longitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingHeadProofOfDeliveryTable.put("delivery_note", new TableInfo.Column("delivery_note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPickingHeadProofOfDeliveryTable = new HashSet<TableInfo.ForeignKey>(1);
        // The cascade to picking_head_table is the single foreign key expected here.
        _foreignKeysPickingHeadProofOfDeliveryTable.add(new TableInfo.ForeignKey("picking_head_table", "CASCADE", "NO ACTION",Arrays.asList("id_picking_head"),Arrays.asList("pickingHeadId")));
        final HashSet<TableInfo.Index> _indicesPickingHeadProofOfDeliveryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPickingHeadProofOfDeliveryTable = new TableInfo("picking_head_proof_of_delivery_table", _columnsPickingHeadProofOfDeliveryTable, _foreignKeysPickingHeadProofOfDeliveryTable, _indicesPickingHeadProofOfDeliveryTable);
        final TableInfo _existingPickingHeadProofOfDeliveryTable = TableInfo.read(_db, "picking_head_proof_of_delivery_table");
        if (!_infoPickingHeadProofOfDeliveryTable.equals(_existingPickingHeadProofOfDeliveryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "picking_head_proof_of_delivery_table(si.garleno.moboswms.ProofOfDelivery.Entities.PickingHeadProofOfDeliveryEntity).\n"
                  + " Expected:\n" + _infoPickingHeadProofOfDeliveryTable + "\n"
                  + " Found:\n" + _existingPickingHeadProofOfDeliveryTable);
        }
        // Picking positions mirror document positions but point to picking heads.
        final HashMap<String, TableInfo.Column> _columnsPickingPositionTable = new HashMap<String, TableInfo.Column>(7);
        _columnsPickingPositionTable.put("pickingPositionId", new TableInfo.Column("pickingPositionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingPositionTable.put("id_picking_head", new TableInfo.Column("id_picking_head", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingPositionTable.put("product_code", new TableInfo.Column("product_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingPositionTable.put("product_name", new TableInfo.Column("product_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingPositionTable.put("product_serial", new TableInfo.Column("product_serial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingPositionTable.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPickingPositionTable.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPickingPositionTable = new HashSet<TableInfo.ForeignKey>(1);
        // Expects the cascade from id_picking_head to picking_head_table.
        _foreignKeysPickingPositionTable.add(new TableInfo.ForeignKey("picking_head_table", "CASCADE", "NO ACTION",Arrays.asList("id_picking_head"),Arrays.asList("pickingHeadId")));
        final HashSet<TableInfo.Index> _indicesPickingPositionTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPickingPositionTable = new TableInfo("picking_position_table", _columnsPickingPositionTable, _foreignKeysPickingPositionTable, _indicesPickingPositionTable);
        final TableInfo _existingPickingPositionTable = TableInfo.read(_db, "picking_position_table");
        if (!_infoPickingPositionTable.equals(_existingPickingPositionTable)) {
          return new RoomOpenHelper.ValidationResult(false, "picking_position_table(si.garleno.moboswms.ProofOfDelivery.Entities.PickingPositionEntity).\n"
                  + " Expected:\n" + _infoPickingPositionTable + "\n"
                  + " Found:\n" + _existingPickingPositionTable);
        }
        // Route plans: five columns, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsRoutePlanTable = new HashMap<String, TableInfo.Column>(5);
        _columnsRoutePlanTable.put("routePlanId", new TableInfo.Column("routePlanId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutePlanTable.put("id_worker", new TableInfo.Column("id_worker", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutePlanTable.put("id_truck", new TableInfo.Column("id_truck", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutePlanTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutePlanTable.put("route_date", new TableInfo.Column("route_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty foreign key set matches the CREATE statement. A REFERENCES clause added to
        // id_worker or id_truck needs a matching entry here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoutePlanTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoutePlanTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutePlanTable = new TableInfo("route_plan_table", _columnsRoutePlanTable, _foreignKeysRoutePlanTable, _indicesRoutePlanTable);
        final TableInfo _existingRoutePlanTable = TableInfo.read(_db, "route_plan_table");
        if (!_infoRoutePlanTable.equals(_existingRoutePlanTable)) {
          return new RoomOpenHelper.ValidationResult(false, "route_plan_table(si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanEntity).\n"
                  + " Expected:\n" + _infoRoutePlanTable + "\n"
                  + " Found:\n" + _existingRoutePlanTable);
        }
        // Workers: four columns, of which the key, full_name and is_disabled are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsWorkerTable = new HashMap<String, TableInfo.Column>(4);
        _columnsWorkerTable.put("workerId", new TableInfo.Column("workerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // pin is expected to be nullable TEXT, not INTEGER, so the stored value keeps any leading
        // zeros.
        _columnsWorkerTable.put("pin", new TableInfo.Column("pin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkerTable.put("full_name", new TableInfo.Column("full_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkerTable.put("is_disabled", new TableInfo.Column("is_disabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkerTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkerTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkerTable = new TableInfo("worker_table", _columnsWorkerTable, _foreignKeysWorkerTable, _indicesWorkerTable);
        final TableInfo _existingWorkerTable = TableInfo.read(_db, "worker_table");
        if (!_infoWorkerTable.equals(_existingWorkerTable)) {
          return new RoomOpenHelper.ValidationResult(false, "worker_table(si.garleno.moboswms.ProofOfDelivery.Entities.WorkerEntity).\n"
                  + " Expected:\n" + _infoWorkerTable + "\n"
                  + " Found:\n" + _existingWorkerTable);
        }
        // Trucks: six columns, with nullable description, weight and volume.
        final HashMap<String, TableInfo.Column> _columnsTruckTable = new HashMap<String, TableInfo.Column>(6);
        _columnsTruckTable.put("truckId", new TableInfo.Column("truckId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTruckTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTruckTable.put("registry_number", new TableInfo.Column("registry_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTruckTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTruckTable.put("maximal_weight", new TableInfo.Column("maximal_weight", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTruckTable.put("maximal_volume", new TableInfo.Column("maximal_volume", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTruckTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTruckTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTruckTable = new TableInfo("truck_table", _columnsTruckTable, _foreignKeysTruckTable, _indicesTruckTable);
        final TableInfo _existingTruckTable = TableInfo.read(_db, "truck_table");
        if (!_infoTruckTable.equals(_existingTruckTable)) {
          return new RoomOpenHelper.ValidationResult(false, "truck_table(si.garleno.moboswms.ProofOfDelivery.Entities.TruckEntity).\n"
                  + " Expected:\n" + _infoTruckTable + "\n"
                  + " Found:\n" + _existingTruckTable);
        }
        // The link table's two columns are also its composite key.
        final HashMap<String, TableInfo.Column> _columnsRoutePlanPickingTable = new HashMap<String, TableInfo.Column>(2);
        _columnsRoutePlanPickingTable.put("routePlanId", new TableInfo.Column("routePlanId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Key positions 1 and 2 follow the PRIMARY KEY(`routePlanId`, `pickingHeadId`) order in
        // the DDL.
        _columnsRoutePlanPickingTable.put("pickingHeadId", new TableInfo.Column("pickingHeadId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoutePlanPickingTable = new HashSet<TableInfo.ForeignKey>(2);
        // Here the local and referenced column names are the same, unlike the id_ columns used in
        // the other tables.
        _foreignKeysRoutePlanPickingTable.add(new TableInfo.ForeignKey("route_plan_table", "CASCADE", "NO ACTION",Arrays.asList("routePlanId"),Arrays.asList("routePlanId")));
        _foreignKeysRoutePlanPickingTable.add(new TableInfo.ForeignKey("picking_head_table", "CASCADE", "NO ACTION",Arrays.asList("pickingHeadId"),Arrays.asList("pickingHeadId")));
        final HashSet<TableInfo.Index> _indicesRoutePlanPickingTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutePlanPickingTable = new TableInfo("route_plan_picking_table", _columnsRoutePlanPickingTable, _foreignKeysRoutePlanPickingTable, _indicesRoutePlanPickingTable);
        final TableInfo _existingRoutePlanPickingTable = TableInfo.read(_db, "route_plan_picking_table");
        if (!_infoRoutePlanPickingTable.equals(_existingRoutePlanPickingTable)) {
          return new RoomOpenHelper.ValidationResult(false, "route_plan_picking_table(si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanPickingEntity).\n"
                  + " Expected:\n" + _infoRoutePlanPickingTable + "\n"
                  + " Found:\n" + _existingRoutePlanPickingTable);
        }
        // The contact table has one key column and nine TEXT columns, ten in all.
        final HashMap<String, TableInfo.Column> _columnsCustomerContactTable = new HashMap<String, TableInfo.Column>(10);
        _columnsCustomerContactTable.put("customerContactId", new TableInfo.Column("customerContactId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The loop adds the nine non-key columns, all with the same shape: nullable TEXT outside
        // the key, no default. A new column of that shape belongs in this array as well as in the
        // CREATE statement.
        for (String _column : new String[] {"customer_erp_code", "contact_name", "contact_last_name", "contact_email", "contact_phone", "contact_mobile_phone", "contact_function", "contact_address", "contact_note"}) {
          _columnsCustomerContactTable.put(_column, new TableInfo.Column(_column, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        // Empty foreign key and index sets are passed inline, because this table declares neither.
        final TableInfo _infoCustomerContactTable = new TableInfo("customer_contact_table", _columnsCustomerContactTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingCustomerContactTable = TableInfo.read(_db, "customer_contact_table");
        // Same check as the other tables. A contact table that is missing or differs fails the
        // open.
        if (!_infoCustomerContactTable.equals(_existingCustomerContactTable)) {
          return new RoomOpenHelper.ValidationResult(false, "customer_contact_table(si.garleno.moboswms.ProofOfDelivery.Entities.CustomerContactEntity).\n"
                  + " Expected:\n" + _infoCustomerContactTable + "\n"
                  + " Found:\n" + _existingCustomerContactTable);
        }
        // Reached when all eleven tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6ed9e6cfd7a85842674085d0e7b1cc42", "81109e4068e9478fcdd36bc6e70ab182");
    // The file name and context come from the Room configuration; a null name gives an in-memory
    // database. The callback above is attached here, so it runs whenever the helper opens the
    // file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory set in the Room builder creates the helper; this method does not open the file
    // itself.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes the tracker watches. A table left out of this list would change
  // without observed queries being refreshed.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no table is a full-text table with shadow tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema defines no views, so no view needs mapping to its source tables.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "document_head_table","document_head_proof_of_delivery_table","document_position_table","picking_head_table","picking_head_proof_of_delivery_table","picking_position_table","route_plan_table","worker_table","truck_table","route_plan_picking_table","customer_contact_table");
  }

  // Deletes every row from the eleven tables while keeping the schema and the stored hash, then
  // tries to give the freed space back to the file system.
  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the deletes, the checkpoint and VACUUM can take a
    // long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // All eleven deletes share one transaction, so they are committed together or rolled back
      // together.
      super.beginTransaction();
      // Deferred checks are made at commit instead of after each statement, so emptying a parent
      // before its children cannot fail partway. SQLite clears this setting when the transaction
      // ends.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Parents are deleted before children. With cascades active, deleting heads and plans may
      // already empty the child tables, and the later DELETEs then remove whatever is left.
      _db.execSQL("DELETE FROM `document_head_table`");
      _db.execSQL("DELETE FROM `document_head_proof_of_delivery_table`");
      _db.execSQL("DELETE FROM `document_position_table`");
      _db.execSQL("DELETE FROM `picking_head_table`");
      _db.execSQL("DELETE FROM `picking_head_proof_of_delivery_table`");
      _db.execSQL("DELETE FROM `picking_position_table`");
      _db.execSQL("DELETE FROM `route_plan_table`");
      _db.execSQL("DELETE FROM `worker_table`");
      _db.execSQL("DELETE FROM `truck_table`");
      _db.execSQL("DELETE FROM `route_plan_picking_table`");
      _db.execSQL("DELETE FROM `customer_contact_table`");
      // Without this mark, endTransaction would roll back every delete.
      super.setTransactionSuccessful();
    } finally {
      // In finally, so a failing DELETE ends in a rollback instead of leaving the transaction open
      // on this connection.
      super.endTransaction();
      // On older versions this restores enforcement for the connection, whether the deletes
      // succeeded or not.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
      // transaction, the vacuum is skipped and the file keeps its size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation says it needs. Room uses
  // this map to check that those converters were supplied to the builder.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DocumentHeadDao.class, DocumentHeadDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DocumentHeadProofOfDeliveryDao.class, DocumentHeadProofOfDeliveryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DocumentPositionDao.class, DocumentPositionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PickingHeadDao.class, PickingHeadDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PickingHeadProofOfDeliveryDao.class, PickingHeadProofOfDeliveryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PickingPositionDao.class, PickingPositionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoutePlanDao.class, RoutePlanDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoutePlanPickingDao.class, RoutePlanPickingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WorkerDao.class, WorkerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TruckDao.class, TruckDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QueryDao.class, QueryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are needed, so the set is empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto-migrations are defined, so a version change depends on migrations added through the
  // builder or on destructive fallback.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked lazy creation. The first read takes no lock and is enough once the field is
  // set. If the field is null, the lock on this database is taken and the field is checked again,
  // so two racing threads end up with the same DAO. The new DAO is given this database instance.
  @Override
  public DocumentHeadDao getDocumentHeadDao() {
    if (_documentHeadDao != null) {
      return _documentHeadDao;
    } else {
      synchronized(this) {
        if(_documentHeadDao == null) {
          _documentHeadDao = new DocumentHeadDao_Impl(this);
        }
        return _documentHeadDao;
      }
    }
  }

  // Same pattern for the document proof DAO. Every getter locks the same monitor, this database,
  // so first-time creation of different DAOs is serialized.
  @Override
  public DocumentHeadProofOfDeliveryDao getDocumentHeadProofOfDeliveryDao() {
    if (_documentHeadProofOfDeliveryDao != null) {
      return _documentHeadProofOfDeliveryDao;
    } else {
      synchronized(this) {
        if(_documentHeadProofOfDeliveryDao == null) {
          _documentHeadProofOfDeliveryDao = new DocumentHeadProofOfDeliveryDao_Impl(this);
        }
        return _documentHeadProofOfDeliveryDao;
      }
    }
  }

  // Lazily creates and caches the document position DAO, with the unlocked fast path once it
  // exists.
  @Override
  public DocumentPositionDao getDocumentPositionDao() {
    if (_documentPositionDao != null) {
      return _documentPositionDao;
    } else {
      synchronized(this) {
        if(_documentPositionDao == null) {
          _documentPositionDao = new DocumentPositionDao_Impl(this);
        }
        return _documentPositionDao;
      }
    }
  }

  // Lazily creates and caches the picking head DAO. Later calls return the cached instance without
  // locking.
  @Override
  public PickingHeadDao getPickingHeadDao() {
    if (_pickingHeadDao != null) {
      return _pickingHeadDao;
    } else {
      synchronized(this) {
        if(_pickingHeadDao == null) {
          _pickingHeadDao = new PickingHeadDao_Impl(this);
        }
        return _pickingHeadDao;
      }
    }
  }

  // Lazily creates the picking proof DAO. The second null check inside the lock stops a thread
  // that waited on the lock from replacing an instance another thread just made.
  @Override
  public PickingHeadProofOfDeliveryDao getPickingHeadProofOfDeliveryDao() {
    if (_pickingHeadProofOfDeliveryDao != null) {
      return _pickingHeadProofOfDeliveryDao;
    } else {
      synchronized(this) {
        if(_pickingHeadProofOfDeliveryDao == null) {
          _pickingHeadProofOfDeliveryDao = new PickingHeadProofOfDeliveryDao_Impl(this);
        }
        return _pickingHeadProofOfDeliveryDao;
      }
    }
  }

  // Lazily creates and caches the picking position DAO, bound to this database instance.
  @Override
  public PickingPositionDao getPickingPositionDao() {
    if (_pickingPositionDao != null) {
      return _pickingPositionDao;
    } else {
      synchronized(this) {
        if(_pickingPositionDao == null) {
          _pickingPositionDao = new PickingPositionDao_Impl(this);
        }
        return _pickingPositionDao;
      }
    }
  }

  // Lazily creates and caches the route plan DAO. A second database instance keeps its own
  // separate DAO.
  @Override
  public RoutePlanDao getRoutePlanDao() {
    if (_routePlanDao != null) {
      return _routePlanDao;
    } else {
      synchronized(this) {
        if(_routePlanDao == null) {
          _routePlanDao = new RoutePlanDao_Impl(this);
        }
        return _routePlanDao;
      }
    }
  }

  // Lazily creates and caches the route plan link DAO, using the same lock and re-check as the
  // other getters.
  @Override
  public RoutePlanPickingDao getRoutePlanPickingDao() {
    if (_routePlanPickingDao != null) {
      return _routePlanPickingDao;
    } else {
      synchronized(this) {
        if(_routePlanPickingDao == null) {
          _routePlanPickingDao = new RoutePlanPickingDao_Impl(this);
        }
        return _routePlanPickingDao;
      }
    }
  }

  // Lazily creates and caches the worker DAO. The field is written while the lock is held and read
  // through the volatile field outside it.
  @Override
  public WorkerDao getWorkerDao() {
    if (_workerDao != null) {
      return _workerDao;
    } else {
      synchronized(this) {
        if(_workerDao == null) {
          _workerDao = new WorkerDao_Impl(this);
        }
        return _workerDao;
      }
    }
  }

  // Lazily creates and caches the truck DAO, returning the same instance on every later call.
  @Override
  public TruckDao getTruckDao() {
    if (_truckDao != null) {
      return _truckDao;
    } else {
      synchronized(this) {
        if(_truckDao == null) {
          _truckDao = new TruckDao_Impl(this);
        }
        return _truckDao;
      }
    }
  }

  // Lazily creates and caches the query DAO. Like the others, it is never reset, so it lives as
  // long as this database object.
  @Override
  public QueryDao getQueryDao() {
    if (_queryDao != null) {
      return _queryDao;
    } else {
      synchronized(this) {
        if(_queryDao == null) {
          _queryDao = new QueryDao_Impl(this);
        }
        return _queryDao;
      }
    }
  }
}
