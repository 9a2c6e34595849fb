/*
 * Maps a list index to the content type of the item stored there.
 */
package ir.torvoro.fair.ui.phrasebook

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
