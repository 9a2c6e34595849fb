/*
 * Models a restore as Idle, then Running with progress counts, ending in Finished with a report or
 * Failed with a message.
 */
package ir.torvoro.fair.work

/** Progress/result state of the most recent restore. */
sealed interface RestoreStatus {
    data object Idle : RestoreStatus
    data class Running(val phase: String, val done: Int = 0, val total: Int = 0) : RestoreStatus
    data class Finished(val report: RestoreReport, val at: Long) : RestoreStatus
    data class Failed(val message: String, val at: Long) : RestoreStatus
}
