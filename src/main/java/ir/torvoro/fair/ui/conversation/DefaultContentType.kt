/*
 * Content-type function that ignores its item and always returns null.
 */
package ir.torvoro.fair.ui.conversation

internal object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
