/*
 * String values stored in TurnEntity.status, which defaults to PENDING.
 */
package ir.torvoro.fair.data.db

object TurnStatus {
    const val PENDING = "pending"
    const val DONE = "done"
    const val FAILED = "failed"
}
