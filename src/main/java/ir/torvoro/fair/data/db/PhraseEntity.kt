package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A bilingual phrase card: Persian text (`fa`) and Chinese text (`zh`),
 * grouped by `category`.
 */
@Entity(tableName = "phrases")
data class PhraseEntity(
    @PrimaryKey val id: String,
    val category: String,
    val fa: String,
    val zh: String,
    val createdAt: Long,
)
