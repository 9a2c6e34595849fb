package ir.torvoro.fair.ui.conversation

/**
 * Returns null for every argument and never reads the item parameter.
 */
internal object DefaultItemKey : (Any) -> Nothing? { override fun invoke(item: Any) = null }
