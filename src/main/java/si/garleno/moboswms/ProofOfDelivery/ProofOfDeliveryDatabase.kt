/*
 * Defines the Room database for the proof-of-delivery tables and exposes its DAOs as abstract
 * properties that Room implements. getInstance creates one shared instance on first use, under a
 * lock, and returns that same object on later calls. buildDatabase puts the file in a data folder
 * under the app's external files directory instead of Room's default database location. It also
 * enables destructive schema resets and main-thread queries.
 */
package si.garleno.moboswms.ProofOfDelivery

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentHeadDao
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentHeadProofOfDeliveryDao
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentPositionDao
import si.garleno.moboswms.ProofOfDelivery.DAO.PickingHeadDao
import si.garleno.moboswms.ProofOfDelivery.DAO.PickingHeadProofOfDeliveryDao
import si.garleno.moboswms.ProofOfDelivery.DAO.PickingPositionDao
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.DAO.RoutePlanDao
import si.garleno.moboswms.ProofOfDelivery.DAO.RoutePlanPickingDao
import si.garleno.moboswms.ProofOfDelivery.DAO.TruckDao
import si.garleno.moboswms.ProofOfDelivery.DAO.WorkerDao
import si.garleno.moboswms.ProofOfDelivery.Entities.CustomerContactEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentPositionEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.PickingHeadEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.PickingHeadProofOfDeliveryEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.PickingPositionEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanPickingEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.TruckEntity
import si.garleno.moboswms.ProofOfDelivery.Entities.WorkerEntity

/**
 * Lists eleven entity tables. exportSchema = false means Room writes no schema JSON, and the
 * version is read from VERSION so the annotation and the companion share one value.
 */
@Database(
    entities = [
        DocumentHeadEntity::class,
        DocumentHeadProofOfDeliveryEntity::class,
        DocumentPositionEntity::class,
        TruckEntity::class,
        RoutePlanEntity::class,
        RoutePlanPickingEntity::class,
        PickingHeadEntity::class,
        PickingHeadProofOfDeliveryEntity::class,
        PickingPositionEntity::class,
        WorkerEntity::class,
        CustomerContactEntity::class
    ], version = ProofOfDeliveryDatabase.VERSION, exportSchema = false
)
/**
 * Room generates the concrete subclass and implements each abstract DAO property.
 * CustomerContactEntity is a table here but has no DAO property of its own.
 */
abstract class ProofOfDeliveryDatabase : RoomDatabase() {
    abstract val queryDao: QueryDao
    abstract val documentHeadDao: DocumentHeadDao
    abstract val documentHeadProofOfDeliveryDao: DocumentHeadProofOfDeliveryDao
    abstract val documentPositionDao: DocumentPositionDao
    abstract val truckDao: TruckDao
    abstract val routePlanDao: RoutePlanDao
    abstract val routePlanPickingDao: RoutePlanPickingDao
    abstract val pickingHeadDao: PickingHeadDao
    abstract val pickingHeadProofOfDeliveryDao: PickingHeadProofOfDeliveryDao
    abstract val pickingPositionDao: PickingPositionDao
    abstract val workerDao: WorkerDao


    companion object {
        /**
         * Raising this number marks an existing file as outdated. Because the builder supplies no
         * migrations, fallbackToDestructiveMigration then drops and recreates all tables, and the
         * stored data is lost.
         */
        const val VERSION = 12
        private const val DATABASE_NAME = "proof_of_delivery_database.db"

        /**
         * Volatile so that a thread doing the unlocked first read in getInstance sees an instance
         * published by another thread.
         */
        @Volatile
        private var INSTANCE: ProofOfDeliveryDatabase? = null

        /**
         * Only the first caller's context is used to build the database; later calls ignore the
         * context they pass.
         */
        fun getInstance(context: Context): ProofOfDeliveryDatabase {
            // Double-checked locking: build the database only once
            return INSTANCE ?: synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a separate database.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }


        private suspend fun populateWorkerAsync(workerDao: WorkerDao) {
            withContext(Dispatchers.IO) {
            }
        }

        private fun appDatabaseCallback(): Callback {
            return object : Callback() {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)

                        CoroutineScope(Dispatchers.IO).launch {
                            INSTANCE?.workerDao?.let { populateWorkerAsync(it) }
                        }
                }

                override fun onOpen(db: SupportSQLiteDatabase) {
                    super.onOpen(db)
                }
            }
        }

        /**
         * The same external path must resolve on every launch, otherwise Room opens a new, empty
         * file.
         */
        private fun buildDatabase(appContext: Context): ProofOfDeliveryDatabase {
            // This is the app-specific external directory, whose files are removed when the app is
            // uninstalled.
            val externalDir = appContext.getExternalFilesDir(null)
            val externalDbPath = File(externalDir, "data")

            if (!externalDbPath.exists()) {
                externalDbPath.mkdir()
            }

            val externalDbFile = File(externalDbPath, DATABASE_NAME)

            // Passing an absolute path as the name makes Room open that exact file rather than a
            // file in the default databases directory.
            return Room.databaseBuilder(
                appContext,
                ProofOfDeliveryDatabase::class.java,
                externalDbFile.toString()
            )
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()
        }
    }
}
