package ir.torvoro.fair.data.db

import androidx.room.Embedded

/**
 * A booth together with its aggregated recording and conversation stats.
 */
data class MeetingRow(
    @Embedded val booth: BoothEntity,
    val recordedMs: Long,
    val recording: Int,
    val writing: Int,
    val failed: Int,
    val people: Int,
)
