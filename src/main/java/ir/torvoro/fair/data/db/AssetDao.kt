/*
 * Room queries over the assets table that read single assets, per-booth and booth-less lists, and
 * work queues for file sync and AI processing, and write their state back. updateUpload records
 * multipart progress along with remoteKey, setSyncState drops that progress, and updateSync sets
 * the state and stamps updatedAt. Soft deletion is a deleted flag: the listing and counting
 * queries filter it out, but pendingSync, uploaded, pendingAi, changedSince and all still return
 * deleted rows.
 */
package ir.torvoro.fair.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AssetDao {

    /**
     * A row that conflicts on a key is replaced whole, so every column comes from the given
     * entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(asset: AssetEntity)

    /**
     * The Flow emits null while no row has this id, and emits again when the assets table changes.
     */
    @Query("SELECT * FROM assets WHERE id = :id")
    fun observe(id: String): Flow<AssetEntity?>

    @Query("SELECT * FROM assets WHERE id = :id")
    suspend fun get(id: String): AssetEntity?

    @Query("SELECT * FROM assets WHERE boothId = :boothId AND deleted = 0 ORDER BY capturedAt DESC")
    fun observeForBooth(boothId: String): Flow<List<AssetEntity>>

    /**
     * Same filter as observeForBooth but oldest first, returned once as a plain list.
     */
    @Query("SELECT * FROM assets WHERE boothId = :boothId AND deleted = 0 ORDER BY capturedAt ASC")
    suspend fun forBooth(boothId: String): List<AssetEntity>

    /**
     * Assets of an event that belong to no booth, narrowed to one kind value such as those in
     * AssetKind.
     */
    @Query("SELECT * FROM assets WHERE eventId = :eventId AND boothId IS NULL AND kind = :kind AND deleted = 0 ORDER BY capturedAt DESC")
    fun observeBoothless(eventId: String, kind: String): Flow<List<AssetEntity>>

    /** Files waiting to be shipped (includes deleted ones). */
    @Query("SELECT * FROM assets WHERE syncState != 'done' AND syncState != 'none' ORDER BY updatedAt ASC")
    suspend fun pendingSync(): List<AssetEntity>

    /** Files the server already holds. */
    @Query("SELECT * FROM assets WHERE syncState = 'uploaded' ORDER BY updatedAt ASC")
    suspend fun uploaded(): List<AssetEntity>

    /**
     * Also sets uploadId and uploadedParts to NULL, dropping any recorded multipart progress;
     * updatedAt is left as it was, so the row keeps its place in pendingSync's ordering.
     */
    @Query("UPDATE assets SET syncState = :state, uploadId = NULL, uploadedParts = NULL WHERE id = :id")
    suspend fun setSyncState(id: String, state: String)

    /** Persists the state of a multipart upload. */
    @Query("UPDATE assets SET remoteKey = :key, uploadId = :uploadId, uploadedParts = :parts, syncState = '" + SyncState.UPLOADING + "' WHERE id = :id")
    suspend fun updateUpload(id: String, key: String?, uploadId: String?, parts: String?)

    /**
     * A null key keeps the stored remoteKey through COALESCE, and updatedAt becomes now, which
     * moves the row to the end of the updatedAt-ordered pendingSync list.
     */
    @Query("UPDATE assets SET syncState = :state, remoteKey = COALESCE(:key, remoteKey), updatedAt = :now WHERE id = :id")
    suspend fun updateSync(id: String, state: String, key: String?, now: Long = System.currentTimeMillis())

    /**
     * Rows whose AI work is queued or processing, oldest created first; deleted rows are not
     * filtered out.
     */
    @Query("SELECT * FROM assets WHERE aiStatus = 'queued' OR aiStatus = 'processing' ORDER BY createdAt ASC")
    suspend fun pendingAi(): List<AssetEntity>

    /** Recordings that were never marked finished. */
    @Query("SELECT * FROM assets WHERE finishedAt = 0 AND deleted = 0")
    suspend fun unfinishedRecordings(): List<AssetEntity>

    /**
     * Unlike pendingSync, this count leaves out deleted rows.
     */
    @Query("SELECT COUNT(*) FROM assets WHERE syncState != 'done' AND syncState != 'none' AND deleted = 0")
    fun observePendingSyncCount(): Flow<Int>

    /** Total size of the files still waiting for sync. */
    @Query("SELECT IFNULL(SUM(sizeBytes), 0) FROM assets WHERE syncState != 'done' AND syncState != 'none' AND deleted = 0")
    fun observePendingSyncBytes(): Flow<Long>

    /**
     * jobId, server and error always overwrite their columns, so passing null clears them; result
     * overwrites only when it is non-null and non-empty, so updateAi(id, 'failed', null, null, '',
     * 'timeout', t) keeps an earlier aiResult.
     */
    @Query("UPDATE assets SET aiStatus = :status, aiJobId = :jobId, aiServer = :server, aiError = :error, aiResult = COALESCE(NULLIF(:result, ''), aiResult), updatedAt = :now WHERE id = :id")
    suspend fun updateAi(id: String, status: String, jobId: String?, server: String?, result: String?, error: String?, now: Long)

    /**
     * Returns rows updated after since, plus every row still pending sync whatever its updatedAt.
     */
    @Query("SELECT * FROM assets WHERE updatedAt > :since OR (syncState != 'done' AND syncState != 'none')")
    suspend fun changedSince(since: Long): List<AssetEntity>

    /**
     * Counts only rows not deleted, while all returns deleted rows too.
     */
    @Query("SELECT COUNT(*) FROM assets WHERE deleted = 0")
    suspend fun count(): Int

    @Query("SELECT * FROM assets")
    suspend fun all(): List<AssetEntity>
}
