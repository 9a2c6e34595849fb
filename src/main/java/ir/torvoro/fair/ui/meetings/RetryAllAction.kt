/*
 * Exposes retry as an asset callback that behaves the same as RetryAction; scope, graph and
 * context are bound once, and each invocation forwards one asset.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.AssetEntity
import kotlinx.coroutines.CoroutineScope

/** Retries a failed asset. */
internal class RetryAllAction(
    private val scope: CoroutineScope,
    private val graph: AppGraph,
    private val context: Context
) : (AssetEntity) -> Unit {
    override fun invoke(asset: AssetEntity) {
        retry(scope, graph, context, asset)
    }
}
