package ir.torvoro.fair.ui.conversation

/** Stable key for each live conversation row. */
@Suppress("FunctionName")
internal fun LiveConversationKey(
    key: (Any?) -> Any,
    items: List<Any?>,
): (Int) -> Any =
    { index ->
        key(items[index])
    }
