/*
 * Maps a list index to its asset's key by calling key on items[i].
 */
package ir.torvoro.fair.ui.daily

import ir.torvoro.fair.data.db.AssetEntity

internal class ItemKey(
    private val key: (AssetEntity) -> Any,
    private val items: List<AssetEntity>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
