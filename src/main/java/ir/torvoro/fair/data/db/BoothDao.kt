/*
 * Room queries over the booths table: upserts, point updates of the sync fields, and list queries
 * for an event's booths and for meetings. The list queries fill BoothRow or MeetingRow by adding
 * four computed columns, which are counted from the assets table for each event booth and fixed to
 * 0 or NULL for meetings. The search variants add substring LIKE filters to the same queries.
 * changedSinceSync's bound is settingsCursor minus 120000 from event_setup, or 0 when that table
 * has no row; for a cursor of 1,000,000 it returns booths updated after 880,000. Listing and
 * counting skip deleted booths, while both change queries return them.
 */
package ir.torvoro.fair.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BoothDao {

    /**
     * Replaces a conflicting row whole, so a partial edit must still pass the full entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(booth: BoothEntity)

    @Query("SELECT * FROM booths WHERE id = :id")
    suspend fun get(id: String): BoothEntity?

    @Query("SELECT * FROM booths WHERE id = :id")
    fun observe(id: String): Flow<BoothEntity?>

    @Query("UPDATE booths SET remoteFolder = :folder WHERE id = :id")
    suspend fun setRemoteFolder(id: String, folder: String)

    /**
     * Changes only metaSyncedAt; a nonzero value takes the booth out of changedSince's
     * metaSyncedAt = 0 branch.
     */
    @Query("UPDATE booths SET metaSyncedAt = :at WHERE id = :id")
    suspend fun markMetaSynced(id: String, at: Long)

    /**
     * Bumps only updatedAt, which is the column that changedSince and changedSinceSync compare.
     */
    @Query("UPDATE booths SET updatedAt = :now WHERE id = :id")
    suspend fun touch(id: String, now: Long = System.currentTimeMillis())

    /**
     * mediaCount and conversationCount split the booth's live assets on kind 'conversation'.
     * coverPath takes the thumbPath of the earliest captured asset that has a thumbnail or is a
     * photo, so an earliest photo with a null thumbPath yields a NULL cover. aiPending counts
     * assets that are queued or processing.
     */
    @Query(
        """
        SELECT b.*,
            (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind != 'conversation') AS mediaCount,
            (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'conversation') AS conversationCount,
            (SELECT thumbPath FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND (a.thumbPath IS NOT NULL OR a.kind = 'photo') ORDER BY a.capturedAt ASC LIMIT 1) AS coverPath,
            (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.aiStatus IN ('queued','processing')) AS aiPending
        FROM booths b
        WHERE b.eventId = :eventId AND b.deleted = 0
        ORDER BY b.visitedAt DESC
        """
    )
    /**
     * Newest visit first; the Flow emits again when either booths or assets change, since the
     * query reads both tables.
     */
    fun observeRows(eventId: String): Flow<List<BoothRow>>

    /**
     * q goes into the LIKE patterns unescaped, so % and _ in it act as wildcards; an empty q gives
     * '%%', which matches every non-NULL column. SQLite's LIKE ignores case only for ASCII
     * letters.
     */
    @Query(
        """
        SELECT b.*,
            (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind != 'conversation') AS mediaCount,
            (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'conversation') AS conversationCount,
            (SELECT thumbPath FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND (a.thumbPath IS NOT NULL OR a.kind = 'photo') ORDER BY a.capturedAt ASC LIMIT 1) AS coverPath,
            (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.aiStatus IN ('queued','processing')) AS aiPending
        FROM booths b
        WHERE b.eventId = :eventId AND b.deleted = 0
          AND (b.companyEn LIKE '%' || :q || '%'
            OR b.companyZh LIKE '%' || :q || '%'
            OR b.products LIKE '%' || :q || '%'
            OR b.boothNo LIKE '%' || :q || '%'
            OR b.notes LIKE '%' || :q || '%'
            OR b.aiSummaryFa LIKE '%' || :q || '%'
            OR b.address LIKE '%' || :q || '%')
        ORDER BY b.visitedAt DESC
        """
    )
    fun searchRows(eventId: String, q: String): Flow<List<BoothRow>>

    @Query("SELECT COUNT(*) FROM booths WHERE eventId = :eventId AND deleted = 0")
    suspend fun countForEvent(eventId: String): Int

    /**
     * Meetings are booths whose boothNo is 'Meetings', across all events; the four extra columns
     * are constants, so MeetingRow maps without any asset subqueries.
     */
    @Query(
        """
        SELECT b.*,
            0 AS mediaCount, 0 AS conversationCount,
            NULL AS coverPath, 0 AS aiPending
        FROM booths b
        WHERE b.deleted = 0 AND b.boothNo = 'Meetings'
        ORDER BY b.visitedAt DESC
        """
    )
    fun observeMeetings(): Flow<List<MeetingRow>>

    @Query(
        """
        SELECT b.*,
            0 AS mediaCount, 0 AS conversationCount,
            NULL AS coverPath, 0 AS aiPending
        FROM booths b
        WHERE b.deleted = 0 AND b.boothNo = 'Meetings'
          AND (b.notes LIKE '%' || :q || '%'
            OR b.aiSummaryFa LIKE '%' || :q || '%'
            OR b.products LIKE '%' || :q || '%')
        ORDER BY b.visitedAt DESC
        """
    )
    /**
     * Searches only notes, aiSummaryFa and products, with the same unescaped LIKE matching as
     * searchRows.
     */
    fun searchMeetings(q: String): Flow<List<MeetingRow>>

    /** Plain booth rows of an event. */
    @Query("SELECT * FROM booths WHERE eventId = :eventId AND deleted = 0 ORDER BY visitedAt ASC")
    suspend fun forEvent(eventId: String): List<BoothEntity>

    /**
     * Codes of the event's live booths, including empty codes for booths not yet given one.
     */
    @Query("SELECT code FROM booths WHERE eventId = :eventId AND deleted = 0")
    suspend fun codes(eventId: String): List<String>

    /** Booths that still have no code. */
    @Query(
        """
        SELECT * FROM booths
        WHERE deleted = 0 AND code = ''
        AND (
            (companyEn <> '' AND companyFa = '')
            OR (companyZh <> '' AND companyFa = '')
            OR (notes = 'Meeting' AND aiSummaryFa = '')
        )
        """,
    )
    /**
     * Needs an empty code plus one of: companyEn or companyZh filled while companyFa is empty, or
     * notes exactly 'Meeting' with an empty aiSummaryFa; the query is not limited to one event.
     */
    suspend fun withoutCode(): List<BoothEntity>

    /**
     * metaSyncedAt = 0 pulls in booths never marked synced, whatever since is.
     */
    @Query("SELECT * FROM booths WHERE updatedAt > :since OR metaSyncedAt = 0")
    suspend fun changedSince(since: Long): List<BoothEntity>

    /** Booths changed since the last settings sync, deleted ones included. */
    @Query("SELECT * FROM booths WHERE updatedAt > IFNULL((SELECT settingsCursor - 120000 FROM event_setup), 0)")
    suspend fun changedSinceSync(): List<BoothEntity>

    /**
     * Counts live booths across all events, unlike countForEvent.
     */
    @Query("SELECT COUNT(*) FROM booths WHERE deleted = 0")
    suspend fun count(): Int
}
