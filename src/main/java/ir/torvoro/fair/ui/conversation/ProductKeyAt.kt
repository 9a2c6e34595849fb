/*
 * Turns an index into its item's key by applying the given key function.
 */
package ir.torvoro.fair.ui.conversation

class ProductKeyAt(
    private val key: (kotlin.Any?) -> kotlin.Any?,
    private val items: kotlin.collections.List<kotlin.Any?>,
) : (kotlin.Int) -> kotlin.Any? {
    override fun invoke(index: kotlin.Int) = key(items[index])
}
