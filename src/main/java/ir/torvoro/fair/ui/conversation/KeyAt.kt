/*
 * Maps an index to key(items[index]); key must never return null.
 */
package ir.torvoro.fair.ui.conversation

internal class KeyAt(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
