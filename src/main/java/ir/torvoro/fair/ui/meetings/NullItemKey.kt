/*
 * Item-key function that ignores its argument and always returns null.
 */
package ir.torvoro.fair.ui.meetings

object NullItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
