package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/** One action item from a meeting. */
@Serializable
data class MeetingAction(
    val what: String = "",
    val who: String = "",
    val `when`: String = "",
)
