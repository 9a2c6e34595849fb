package ir.torvoro.fair.data.db

import androidx.room.Embedded

/** A row of the booth list, joined with its asset counts. */
data class BoothRow(
    @Embedded val booth: BoothEntity,
    val mediaCount: Int,
    val conversationCount: Int,
    val coverPath: String?,
    val aiPending: Int,
)
