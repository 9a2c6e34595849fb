package ir.torvoro.fair.ui.home

/**
 * Maps every item to null, so every item has the same content type.
 */
object NoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
