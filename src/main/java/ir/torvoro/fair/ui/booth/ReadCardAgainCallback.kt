/*
 * Wraps readCardAgain as an (AssetEntity) -> Unit function object; scope, graph and context are
 * fixed at construction, so callers pass only the asset.
 */
package ir.torvoro.fair.ui.booth

import android.content.Context
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.AssetEntity
import kotlinx.coroutines.CoroutineScope

// Callback that re-reads the card of the given asset.
internal class ReadCardAgainCallback(
    private val scope: CoroutineScope,
    private val graph: AppGraph,
    private val context: Context,
) : (AssetEntity) -> Unit {
    override fun invoke(asset: AssetEntity) = readCardAgain(scope, graph, context, asset)
}
