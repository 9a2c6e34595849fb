package ir.torvoro.fair.ui.conversation

/** Adapt an item-typed lambda (item) -> Type? via the raw items list. */
internal class ContentTypeOfItem(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
        /**
         * Unlike the key adapter, a null content type is allowed.
         */
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
