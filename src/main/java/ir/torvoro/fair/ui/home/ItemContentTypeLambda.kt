package ir.torvoro.fair.ui.home

class ItemContentTypeLambda(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Maps an index to its item's content type; p1 must index items.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
