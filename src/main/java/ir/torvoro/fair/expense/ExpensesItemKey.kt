package ir.torvoro.fair.expense

/**
 * Key function for the items of the expenses list: maps an index to the key
 * of the item at that index.
 */
internal class ExpensesItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index must lie within items; the key comes from the item there.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
