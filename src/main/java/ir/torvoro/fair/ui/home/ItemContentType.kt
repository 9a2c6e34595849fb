package ir.torvoro.fair.ui.home

class ItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Maps an index to its item's content type; index must be within items' bounds.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
