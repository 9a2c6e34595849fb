package ir.torvoro.fair.ui.dictation

/**
 * [key] looked up in the captured [items] list — the lambda [LazyListScope.items]
 * uses to pair each slot with its item key.
 */
internal class ItemKeyLookup<T>(
  private val key: ((T) -> Any),
  private val items: List<T>,
) : (Int) -> Any {
  /**
   * Index must be within items, or the list lookup throws; the key itself cannot be null.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
