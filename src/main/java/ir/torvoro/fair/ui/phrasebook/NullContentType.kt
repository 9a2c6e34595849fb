/*
 * Gives every lazy-list item a null content type, whatever the item.
 */
package ir.torvoro.fair.ui.phrasebook

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
