/*
 * Maps an index to contentType(items[index]); out-of-range indexes throw.
 */
package ir.torvoro.fair.ui.conversation

internal class ContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
