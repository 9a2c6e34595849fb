package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** A media asset captured during an event, together with its AI and upload state. */
@Entity(tableName = "assets")
@Serializable
data class AssetEntity(
    @PrimaryKey val id: String,
    val eventId: String, val boothId: String?,
    val kind: String,
    val mime: String,
    /** Path of the stored media file */
    val path: String,
    /** Optional preview image path */
    val thumbPath: String? = null,
    val sizeBytes: Long = 0,
    val durationMs: Long = 0,
    /** For documents */
    val pageCount: Int = 0,
    val qrCodes: String = "",

    // ── Capture window ──────────────────────────────────────────────────────
    /** Wall-clock ms when capture started. */
    val capturedAt: Long,
    /** Wall-clock ms when capture finished; 0 when not set. */
    val finishedAt: Long = 0,
    val caption: String = "",

    // ── AI pipeline state ──────────────────────────────────────────────────
    val aiStatus: String = "none",
    /** Server-side job id. */
    val aiJobId: String? = null,
    /** Which caption server owns aiJobId. */
    val aiServer: String? = null,
    val aiResult: String? = null,
    val aiError: String? = null,

    // ── Upload / sync state ────────────────────────────────────────────────
    val syncState: String = "pending",
    /** Remote storage key */
    val remoteKey: String? = null,
    val uploadId: String? = null,
    val uploadedParts: String? = null,

    val createdAt: Long,
    val updatedAt: Long,
    val deleted: Boolean = false,
)
