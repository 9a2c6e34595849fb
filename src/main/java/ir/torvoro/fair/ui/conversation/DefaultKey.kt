/*
 * Public key function that ignores its item and always returns null.
 */
package ir.torvoro.fair.ui.conversation

object DefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
