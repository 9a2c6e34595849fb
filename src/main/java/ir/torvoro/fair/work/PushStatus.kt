package ir.torvoro.fair.work

/** How the last record push ended. */
sealed interface PushStatus {
    data class Done(val at: Long, val count: Int) : PushStatus
    data class Failed(val at: Long, val message: String) : PushStatus
}
