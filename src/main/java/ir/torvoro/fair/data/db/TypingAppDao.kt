/*
 * Room access to typing_apps rows: a label-sorted Flow that re-emits when the table changes,
 * lookups by update time or by package, and an upsert.
 */
package ir.torvoro.fair.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface TypingAppDao {

    @Query("SELECT * FROM typing_apps ORDER BY label ASC")
    fun observeAll(): Flow<List<TypingAppEntity>>

    /**
     * The comparison is strict, so rows stamped exactly at since are left out.
     */
    @Query("SELECT * FROM typing_apps WHERE updatedAt > :since")
    suspend fun changedSince(since: Long): List<TypingAppEntity>

    @Query("SELECT * FROM typing_apps WHERE packageName = :pkg")
    suspend fun get(pkg: String): TypingAppEntity?

    @Upsert
    suspend fun upsert(app: TypingAppEntity)
}
