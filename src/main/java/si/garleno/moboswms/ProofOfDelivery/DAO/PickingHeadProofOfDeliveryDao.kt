/*
 * Write-only Room access to picking head proof-of-delivery entities: insert, update and delete,
 * with no query methods.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update
import si.garleno.moboswms.ProofOfDelivery.Entities.PickingHeadProofOfDeliveryEntity

@Dao
interface PickingHeadProofOfDeliveryDao {

    @Insert
    fun insert(pickingHeadProofOfDelivery: PickingHeadProofOfDeliveryEntity)

    /**
     * Matches the stored row by the entity's primary key, and changes nothing when no row matches.
     */
    @Update
    fun update(pickingHeadProofOfDelivery: PickingHeadProofOfDeliveryEntity)

    @Delete
    fun delete(pickingHeadProofOfDelivery: PickingHeadProofOfDeliveryEntity)

}
