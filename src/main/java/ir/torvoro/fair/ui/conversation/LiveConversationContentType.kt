/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package ir.torvoro.fair.ui.conversation

@Suppress("FunctionName")
internal fun LiveConversationContentType(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? =
    { index ->
        contentType(items[index])
    }
