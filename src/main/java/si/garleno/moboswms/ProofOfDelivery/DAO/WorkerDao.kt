/*
 * Room access to workers: list all, find one by pin, write single rows, or delete every worker.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import si.garleno.moboswms.ProofOfDelivery.Entities.WorkerEntity

@Dao
interface WorkerDao {

    @Query("SELECT * FROM workers")
    fun getAllWorkers(): List<WorkerEntity>

    /**
     * LIMIT 1 returns one row when several share a pin; no match, or a null pin, gives null.
     */
    @Query("SELECT * FROM workers WHERE pin = :pin LIMIT 1")
    fun getWorker(pin: String?): WorkerEntity?

    @Insert
    fun insert(worker: WorkerEntity)

    @Update
    fun update(worker: WorkerEntity)

    @Delete
    fun delete(worker: WorkerEntity)

    @Query("DELETE FROM workers")
    fun deleteAllFromWorker()

}
