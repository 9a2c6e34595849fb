package ir.torvoro.fair.work

/**
 * Local counts, plus the matching counts reported by the server when known.
 */
data class CloudCounts(
    val booths: Int,
    val contacts: Int,
    val files: Int,
    val filesHere: Int,
    /** Server-side counts; null when not known. */
    val serverBooths: Int?,
    val serverContacts: Int?,
    val serverFiles: Int?,
)
