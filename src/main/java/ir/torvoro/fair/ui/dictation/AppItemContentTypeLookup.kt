/*
 * Maps a lazy-list index to the content type of the item at that index.
 */
package ir.torvoro.fair.ui.dictation

private class AppItemContentTypeLookup<T>(
  private val contentType: (T) -> Any?,
  private val items: List<T>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
