/*
 * Turns an index into its item's content type by applying the given function.
 */
package ir.torvoro.fair.ui.conversation

class ProductContentTypeAt(
    private val contentType: (kotlin.Any?) -> kotlin.Any?,
    private val items: kotlin.collections.List<kotlin.Any?>,
) : (kotlin.Int) -> kotlin.Any? {
    override fun invoke(index: kotlin.Int) = contentType(items[index])
}
