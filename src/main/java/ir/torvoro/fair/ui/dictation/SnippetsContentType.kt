/*
 * Turns a per-item content-type function into a per-index lookup over a fixed list.
 */
package ir.torvoro.fair.ui.dictation

/**
 * Maps a list index to the content type of the item at that index.
 */
class SnippetsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException, since no bounds check is made.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
