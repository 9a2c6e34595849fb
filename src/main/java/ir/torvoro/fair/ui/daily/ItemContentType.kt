/*
 * Adapts a per-asset content-type function to the index-based form by looking up items[i].
 */
package ir.torvoro.fair.ui.daily

import ir.torvoro.fair.data.db.AssetEntity

internal class ItemContentType(
    private val contentType: (AssetEntity) -> Any?,
    private val items: List<AssetEntity>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
