package ir.torvoro.fair.ui.home

class ItemKey(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    /**
     * Turns an index into its item's key; index must be within items' bounds.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
