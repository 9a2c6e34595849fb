package ir.torvoro.fair.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface SnippetDao {
    @Upsert
    suspend fun upsert(s: SnippetEntity)

    /**
     * Soft-deleted rows are hidden. The table keeps no use count, so snippets sort by cue from A
     * to Z.
     */
    @Query("SELECT * FROM snippets WHERE deleted = 0 ORDER BY cue ASC")
    fun observeAll(): Flow<List<SnippetEntity>>

    /**
     * Includes soft-deleted rows.
     */
    @Query("SELECT * FROM snippets")
    suspend fun all(): List<SnippetEntity>

    /**
     * The comparison is strict, so a row whose updatedAt equals since is left out.
     */
    @Query("SELECT * FROM snippets WHERE updatedAt > :since")
    suspend fun changedSince(since: Long): List<SnippetEntity>

    /**
     * Returns null when no row has this id. A soft-deleted row is still returned.
     */
    @Query("SELECT * FROM snippets WHERE id = :id")
    suspend fun get(id: String): SnippetEntity?

    @Query("UPDATE snippets SET deleted = 1, updatedAt = :now WHERE id = :id")
    suspend fun delete(id: String, now: Long = System.currentTimeMillis())
}
