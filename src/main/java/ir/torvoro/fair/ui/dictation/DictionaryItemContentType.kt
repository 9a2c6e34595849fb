/*
 * Looks up the item at an index and returns whatever content type the supplied function gives that
 * item.
 */
package ir.torvoro.fair.ui.dictation

import ir.torvoro.fair.data.db.WordEntity

private class DictionaryItemContentType(
    private val contentType: (WordEntity) -> Any?,
    private val items: List<WordEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
