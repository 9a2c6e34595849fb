package ir.torvoro.fair.work

/** Per-item progress of a running sync. */
data class SyncProgress(
    val phase: String,
    val done: Int = 0,
    val total: Int = 0,
    val bytesSent: Long = 0,
    val bytesTotal: Long = 0,
    val current: String = ""
)
