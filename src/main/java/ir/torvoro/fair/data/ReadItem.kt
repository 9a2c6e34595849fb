package ir.torvoro.fair.data

import kotlinx.serialization.Serializable

/** One piece of text read inside the photo, with its [translation]. */
@Serializable
data class ReadItem(
    val text: String = "",
    val translation: String = "",
    /** The item's position in the photo; null when not given. */
    val box: List<Int>? = null,
)
