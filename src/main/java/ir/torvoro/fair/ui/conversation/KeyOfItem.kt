package ir.torvoro.fair.ui.conversation

/** Adapt an item-keyed lambda (item) -> Key to the lazy list's index-keyed (Int) -> Key. */
internal class KeyOfItem(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
        /**
         * An index outside items throws IndexOutOfBoundsException; the key must be non-null.
         */
        override fun invoke(index: Int): Any = key(items[index])
    }
