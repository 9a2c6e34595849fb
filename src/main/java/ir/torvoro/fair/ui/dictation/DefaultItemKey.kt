package ir.torvoro.fair.ui.dictation

/**
 * The constant null that [LazyListScope.items] uses as a default key.
 */
private object DefaultItemKey : (Any?) -> Any? {
  /**
   * Ignores its argument and always returns null, whatever the item.
   */
  override fun invoke(item: Any?): Any? = null
}
