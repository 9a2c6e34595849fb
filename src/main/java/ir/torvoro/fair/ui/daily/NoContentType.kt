/*
 * Content-type function that returns null for any item, whatever its value.
 */
package ir.torvoro.fair.ui.daily

internal object NoContentType : (Any) -> Void? {
    override fun invoke(item: Any): Void? = null
}
