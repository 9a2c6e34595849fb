/*
 * Defines Room access to the words table: upsert, a newest-first flow, one-shot reads of all rows
 * or one id, and a change query on updatedAt that also returns soft-deleted rows.
 */
package ir.torvoro.fair.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface WordDao {
    @Upsert
    suspend fun upsert(w: WordEntity)

    @Query("SELECT * FROM words ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<WordEntity>>

    @Query("SELECT * FROM words")
    suspend fun all(): List<WordEntity>

    @Query("SELECT * FROM words WHERE id = :id")
    suspend fun get(id: String): WordEntity?

    // Soft delete: keeps a tombstone so the change shows up in changedSince
    @Query("UPDATE words SET deleted = 1, updatedAt = :now WHERE id = :id")
    suspend fun delete(id: String, now: Long = System.currentTimeMillis())

    /**
     * Strict greater-than, so a row whose updatedAt equals since is skipped.
     */
    @Query("SELECT * FROM words WHERE updatedAt > :since")
    suspend fun changedSince(since: Long): List<WordEntity>
}
