/*
 * Maps every index to null and holds no state.
 */
package ir.torvoro.fair.ui.conversation

internal object SummaryTabItemKey : (Int) -> Any? {
    override fun invoke(i: Int): Any? = null
}
