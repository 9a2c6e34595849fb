package ir.torvoro.fair.ui.dictation

/**
 * The constant null that [LazyListScope.items] uses as a default contentType.
 */
private object DefaultItemContentType : (Any?) -> Any? {
  /**
   * Ignores its argument and always returns null, whatever the item.
   */
  override fun invoke(item: Any?): Any? = null
}
