/*
 * Room access to the events table: upsert by id, fetch one, list newest start date first as a Flow
 * or snapshot, or fetch rows changed after a timestamp.
 */
package ir.torvoro.fair.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface EventDao {
    /**
     * REPLACE overwrites any existing row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(event: EventEntity)

    @Query("SELECT * FROM events WHERE id = :id")
    suspend fun get(id: String): EventEntity?

    @Query("SELECT * FROM events ORDER BY startDate DESC, createdAt DESC")
    fun observeAll(): Flow<List<EventEntity>>

    @Query("SELECT * FROM events ORDER BY startDate DESC, createdAt DESC")
    suspend fun all(): List<EventEntity>

    /** Events changed after the given timestamp. */
    @Query("SELECT * FROM events WHERE updatedAt > :since ORDER BY updatedAt")
    suspend fun changedSince(since: Long): List<EventEntity>
}
