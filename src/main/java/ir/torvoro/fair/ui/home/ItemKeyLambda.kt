package ir.torvoro.fair.ui.home

class ItemKeyLambda(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    /**
     * Turns an index into its item's key; p1 must be within items' bounds.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
