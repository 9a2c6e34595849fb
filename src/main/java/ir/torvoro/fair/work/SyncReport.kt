/*
 * Holds a sync's outcome counts, byte total and error messages.
 */
package ir.torvoro.fair.work

data class SyncReport(
    val uploaded: Int,
    val bytes: Long,
    val booths: Int,
    val failed: Int,
    val errors: List<String>,
    val expenses: Int = 0,
    val pushed: Int = 0,
    val mediaFailed: Int = 0
)
