/*
 * Turns a per-item content type function into an index-based one by reading items[index] before
 * calling it.
 */
package ir.torvoro.fair.expense

private class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
