package ir.torvoro.fair.ui.home

/**
 * Maps every item to null, which lazy lists treat as no key.
 */
object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
