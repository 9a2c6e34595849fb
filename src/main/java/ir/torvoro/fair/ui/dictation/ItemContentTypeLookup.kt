package ir.torvoro.fair.ui.dictation

/**
 * [contentType] looked up in the captured [items] list.
 */
private class ItemContentTypeLookup<T>(
  private val contentType: (T) -> Any?,
  private val items: List<T>,
) : (Int) -> Any? {
  /**
   * Index must be within items; the returned content type may be null.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
