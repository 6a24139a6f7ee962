/*
 * Room access to document_heads: read all rows or one by id, and insert, update or delete one
 * entity.
 */
package si.garleno.moboswms.ProofOfDelivery.DAO

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadEntity

@Dao
interface DocumentHeadDao {

    @Query("SELECT * FROM document_heads")
    fun getAllDocuments(): List<DocumentHeadEntity>

    @Query("SELECT * FROM (document_heads) WHERE document_head_id = :documentHeadId")
    fun getDocumentHead(documentHeadId: Int): DocumentHeadEntity

    /**
     * A duplicate document_head_id aborts the insert with an exception; an id of 0 lets SQLite
     * generate the key.
     */
    @Insert
    fun insert(doc: DocumentHeadEntity)

    @Update
    fun update(document: DocumentHeadEntity)

    @Delete
    fun delete(document: DocumentHeadEntity)

}
