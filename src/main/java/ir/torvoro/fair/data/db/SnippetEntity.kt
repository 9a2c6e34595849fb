package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * A snippet: a cue and its text, with creation/update times and a soft-delete flag.
 * [updatedAt] defaults to [createdAt] and [deleted] to `false` when absent on the wire.
 */
@Entity(tableName = "snippets")
@Serializable
data class SnippetEntity(
    @PrimaryKey val id: String,
    val cue: String,
    val text: String,
    val createdAt: Long,
    val updatedAt: Long = createdAt,
    val deleted: Boolean = false,
)
