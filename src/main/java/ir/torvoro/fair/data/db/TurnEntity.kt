package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * One utterance pair in a conversation. `speaker` is a free-form tag
 * ("A", "B", "C", …) — no enforced cap — so a threaded / group conversation
 * can have as many participants as it needs. `transcript`/`translation`
 * fill in once the turn finishes processing; `status` tracks that.
 */
@Serializable
@Entity(
    tableName = "turns",
    indices = [
        Index(value = ["assetId", "seq"], unique = true),
        Index("assetId"),
        Index("boothId"),
    ],
)
/**
 * The unique (assetId, seq) index allows at most one turn per seq within an asset, so a second row
 * with the same pair conflicts. Rows with a null boothId are still indexed.
 */
data class TurnEntity(
    @PrimaryKey val id: String,
    val assetId: String,
    val boothId: String?,
    val seq: Int,
    val speaker: String,
    val startMs: Long,
    val endMs: Long,
    val sourceLang: String,
    val targetLang: String,
    val audioPath: String?,
    val transcript: String = "",
    val translation: String = "",
    val status: String = TurnStatus.PENDING,
    val error: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
)
