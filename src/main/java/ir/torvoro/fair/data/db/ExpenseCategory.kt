/*
 * Declares the fixed string ids for expense categories and collects them, in declaration order,
 * into one list for code needing every category.
 */
package ir.torvoro.fair.data.db

/** Ids of the expense categories. */
object ExpenseCategory {
    /**
     * Ids are plain lowercase strings, so they can be stored and compared as text.
     */
    const val TRANSPORT = "transport"
    const val TRAVEL = "travel"
    const val LODGING = "lodging"
    const val FOOD = "food"
    const val FAIR = "fair"
    const val SAMPLES = "samples"
    const val COMMS = "comms"
    const val GIFTS = "gifts"
    const val HEALTH = "health"
    const val SHOPPING = "shopping"
    const val OTHER = "other"

    /** All category ids. */
    val all: List<String> = listOf(
        TRANSPORT, TRAVEL, LODGING, FOOD, FAIR, SAMPLES,
        COMMS, GIFTS, HEALTH, SHOPPING, OTHER,
    )
}
