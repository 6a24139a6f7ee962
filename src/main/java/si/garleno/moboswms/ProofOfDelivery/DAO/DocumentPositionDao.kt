/*
 * Room access to documents_positions, with lookups by position id or by the owning document head's
 * id, plus single-row insert, update and delete.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentPositionEntity

@Dao
interface DocumentPositionDao {

    @Query("SELECT * FROM documents_positions")
    fun getAllDocumentPositions(): List<DocumentPositionEntity>

    @Query("SELECT * FROM (documents_positions) WHERE document_position_id = :documentPositionId")
    fun getDocumentPosition(documentPositionId: Int): DocumentPositionEntity

    /**
     * Returns every position whose documentHeadID equals the given head id, or an empty list when
     * none match.
     */
    @Query("SELECT * FROM (documents_positions) WHERE documentHeadID = :documentHeadId")
    fun getDocumentPositionsFromDocumentHead(documentHeadId: Int): List<DocumentPositionEntity>

    @Insert
    fun insert(document: DocumentPositionEntity)

    @Update
    fun update(document: DocumentPositionEntity)

    @Delete
    fun delete(document: DocumentPositionEntity)

}
