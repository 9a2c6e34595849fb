package ir.torvoro.fair.ui.conversation

/**
 * Returns null for every argument and never reads the index parameter.
 */
internal object DefaultItemKey : (Any) -> Nothing? { override fun invoke(index: Any) = null }
