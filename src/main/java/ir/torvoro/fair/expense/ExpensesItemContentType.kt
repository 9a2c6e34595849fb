package ir.torvoro.fair.expense

/**
 * Content type function for the items of the expenses list: maps an index to
 * the content type of the item at that index.
 */
internal class ExpensesItemContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException rather than yielding a type.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
