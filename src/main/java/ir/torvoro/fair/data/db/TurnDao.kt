/*
 * Room access to turn rows, keyed by id. Booth and asset queries skip soft-deleted rows and sort
 * by seq, either as live Flows or as one-shot lists; sync queries return unsynced rows, oldest
 * atMillis first.
 */
package ir.torvoro.fair.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TurnDao {
    /**
     * REPLACE overwrites a row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(turn: TurnEntity)

    @Query("DELETE FROM turn WHERE id = :id")
    suspend fun delete(id: String)

    @Query("SELECT * FROM turn WHERE id = :id")
    suspend fun get(id: String): TurnEntity?

    @Query("SELECT * FROM turn WHERE boothId = :boothId AND deleted = 0 ORDER BY seq")
    fun observeForBooth(boothId: String): Flow<List<TurnEntity>>

    @Query("SELECT * FROM turn WHERE assetId = :assetId AND deleted = 0 ORDER BY seq")
    fun observeForAsset(assetId: String): Flow<List<TurnEntity>>

    @Query("SELECT * FROM turn WHERE assetId = :assetId AND deleted = 0 ORDER BY seq")
    suspend fun forAsset(assetId: String): List<TurnEntity>

    @Query("SELECT * FROM turn WHERE boothId = :boothId AND deleted = 0 ORDER BY seq")
    suspend fun forBooth(boothId: String): List<TurnEntity>

    /**
     * Matches every state except the SyncState.SYNCED string, including failed and uploading.
     */
    @Query("SELECT * FROM turn WHERE syncState != 'synced' ORDER BY atMillis")
    suspend fun pending(): List<TurnEntity>

    /**
     * Yields -1 when the asset has no turns, so maxSeq + 1 starts seq at 0; deleted rows still
     * count.
     */
    @Query("SELECT COALESCE(MAX(seq), -1) FROM turn WHERE assetId = :assetId")
    suspend fun maxSeq(assetId: String): Int

    @Query("SELECT * FROM turn WHERE syncState != 'synced' AND serverRevision > :since ORDER BY atMillis")
    suspend fun changedSince(since: Long): List<TurnEntity>
}
