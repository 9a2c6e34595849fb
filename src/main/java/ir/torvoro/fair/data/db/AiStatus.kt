/*
 * String values stored in the assets aiStatus column; AssetDao's queries compare them as literals.
 */
package ir.torvoro.fair.data.db

object AiStatus {
    const val NONE = "none"
    const val QUEUED = "queued"
    const val PROCESSING = "processing"
    const val DONE = "done"
    const val FAILED = "failed"
}
