/*
 * Maps a lazy-list index to the key of the item there.
 */
package ir.torvoro.fair.ui.dictation

internal class AppItemKeyLookup<T>(
  private val key: ((T) -> Any),
  private val items: List<T>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
