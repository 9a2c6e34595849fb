/*
 * Maps any item to null, whatever its type, and never returns anything else.
 */
package ir.torvoro.fair.ui.dictation

private object DictionaryDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
