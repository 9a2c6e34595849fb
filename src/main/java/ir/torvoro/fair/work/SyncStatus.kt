/*
 * Models a sync as idle, running with progress, or finished or failed with a timestamp.
 */
package ir.torvoro.fair.work

/** A sync's live state. */
sealed interface SyncStatus {
    data object Idle : SyncStatus
    data class Running(val progress: SyncProgress) : SyncStatus
    data class Finished(val report: SyncReport, val at: Long) : SyncStatus
    data class Failed(val message: String, val at: Long) : SyncStatus
}
