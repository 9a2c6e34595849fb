/*
 * Turns a list index into a key by applying the supplied key function to the item there.
 */
package ir.torvoro.fair.ui.dictation

import ir.torvoro.fair.data.db.WordEntity

internal class DictionaryItemKey(
    private val key: (WordEntity) -> Any,
    private val items: List<WordEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
