/*
 * Allowed string values of a booth's status column.
 */
package ir.torvoro.fair.data.db

/** Values of BoothEntity.status. */
object BoothStatus {
    const val NEW = "new"
    const val FOLLOW_UP = "follow_up"
    const val SAMPLE = "sample"
    const val QUOTE = "quote"
    const val REJECTED = "rejected"

    /**
     * Lists the values in declaration order, NEW first.
     */
    val all = listOf(NEW, FOLLOW_UP, SAMPLE, QUOTE, REJECTED)
}
