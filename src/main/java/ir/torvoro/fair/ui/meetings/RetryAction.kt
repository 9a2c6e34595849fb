/*
 * Turns retry into a plain per-asset callback: scope, graph and context are fixed at construction,
 * so callers supply only the asset.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.AssetEntity
import kotlinx.coroutines.CoroutineScope

/** Retries a failed asset. */
internal class RetryAction(
    private val scope: CoroutineScope,
    private val graph: AppGraph,
    private val context: Context
) : (AssetEntity) -> Unit {
    override fun invoke(asset: AssetEntity) {
        retry(scope, graph, context, asset)
    }
}
