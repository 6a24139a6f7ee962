/*
 * Room access to document_heads_proof_of_deliveries, whose rows are looked up by the pair of route
 * plan id and document head id rather than by a single key.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity

@Dao
interface DocumentHeadProofOfDeliveryDao {

    @Query("SELECT * FROM document_heads_proof_of_deliveries")
    fun getAllDocumentHeadProofOfDeliveries(): List<DocumentHeadProofOfDeliveryEntity>

    /**
     * Despite its plural name, this returns one row matching both routePlanID and documentHeadID,
     * and the return type is non-null.
     */
    @Query("SELECT * FROM document_heads_proof_of_deliveries WHERE  routePlanID = :packagePlanId AND documentHeadID = :documentHeadId")
    fun getAllDocumentHeadProofOfDelivery(packagePlanId:Int, documentHeadId: Int): DocumentHeadProofOfDeliveryEntity

    @Insert
    fun insert(doc: DocumentHeadProofOfDeliveryEntity): Unit

    @Update
    fun update(document: DocumentHeadProofOfDeliveryEntity)

    @Delete
    fun delete(document: DocumentHeadProofOfDeliveryEntity)

}
