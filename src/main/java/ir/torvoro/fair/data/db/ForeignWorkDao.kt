/*
 * Maintains a set of ids in foreign_work: duplicate adds are ignored and removing a missing id
 * does nothing.
 */
package ir.torvoro.fair.data.db

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ForeignWorkDao {
    @Query("INSERT OR IGNORE INTO foreign_work (id) VALUES (:id)")
    suspend fun add(id: String)

    @Query("DELETE FROM foreign_work WHERE id = :id")
    suspend fun remove(id: String)
}
