package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * One row per packageName, so upsert replaces that app's row; changedSince picks rows by
 * updatedAt.
 */
@Serializable
@Entity("typing_apps")
data class TypingAppEntity(
    @PrimaryKey val packageName: String,     // e.g. im.delta.messenger
    val label: String = "",                  // display name
    val category: String? = null,            // null = uncategorized
    val lastUsedAt: Long = 0L,               // for MRU ordering
    val updatedAt: Long = 0L,
)
