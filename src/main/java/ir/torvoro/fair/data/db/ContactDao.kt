/*
 * Room queries over the contacts table: a replace-on-conflict upsert, lookup by id, per-booth
 * lists oldest first, a change feed and a count of live rows.
 */
package ir.torvoro.fair.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactDao {

    /**
     * A row that conflicts on a key is replaced whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(contact: ContactEntity)

    @Query("SELECT * FROM contacts WHERE id = :id")
    suspend fun get(id: String): ContactEntity?

    @Query("SELECT * FROM contacts WHERE boothId = :boothId AND deleted = 0 ORDER BY createdAt ASC")
    fun observeForBooth(boothId: String): Flow<List<ContactEntity>>

    /**
     * One-shot version of observeForBooth, with the same filter and order.
     */
    @Query("SELECT * FROM contacts WHERE boothId = :boothId AND deleted = 0 ORDER BY createdAt ASC")
    suspend fun forBooth(boothId: String): List<ContactEntity>

    /**
     * No deleted filter, so soft-deleted contacts changed after since are returned too.
     */
    @Query("SELECT * FROM contacts WHERE updatedAt > :since")
    suspend fun changedSince(since: Long): List<ContactEntity>

    /**
     * Counts live contacts across all booths.
     */
    @Query("SELECT COUNT(*) FROM contacts WHERE deleted = 0")
    suspend fun count(): Int
}
