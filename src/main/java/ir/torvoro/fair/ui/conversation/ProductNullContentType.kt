package ir.torvoro.fair.ui.conversation

// Default content type for list items: none.
object ProductNullContentType : (kotlin.Any?) -> kotlin.Nothing? {
    /**
     * Every item yields the same null, so all rows share one content type.
     */
    override fun invoke(it: kotlin.Any?) = null
}
