package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** A single meeting's route; `meetingId` is required. */
@Serializable
data class MeetingRoute(
    val meetingId: String,
)
