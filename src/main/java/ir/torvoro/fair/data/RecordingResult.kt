package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/** The AI result of a meeting recording (job kind "meeting"). Every field defaults to empty. */
@Serializable
data class RecordingResult(
    val title: String = "",
    val summary: String = "",
    val participants: List<String> = emptyList(),
    val keyPoints: List<String> = emptyList(),
    val decisions: List<String> = emptyList(),
    val actionItems: List<MeetingAction> = emptyList(),
    val openQuestions: List<String> = emptyList(),
    val topics: List<String> = emptyList(),
    val transcript: String = "",
)
