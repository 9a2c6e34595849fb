/*
 * Turns a list index into a key by applying the supplied key function to the item there.
 */
package ir.torvoro.fair.ui.dictation

import ir.torvoro.fair.data.db.SnippetEntity

internal class SnippetItemKey(
    private val key: (SnippetEntity) -> Any,
    private val items: List<SnippetEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
