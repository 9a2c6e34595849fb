/*
 * Declares phrase-card access: an upsert by primary key id, a live list ordered newest first by
 * createdAt, and a delete by id.
 */
package ir.torvoro.fair.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface PhraseDao {
    @Upsert
    suspend fun upsert(phrase: PhraseEntity)

    @Query("SELECT * FROM phrases ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<PhraseEntity>>

    @Query("DELETE FROM phrases WHERE id = :id")
    suspend fun delete(id: String)
}
