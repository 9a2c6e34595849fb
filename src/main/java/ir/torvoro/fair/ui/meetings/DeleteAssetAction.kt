/*
 * Wraps deleting one asset as a suspending action; invoke passes only the asset's id to the app
 * repository's deleteAsset.
 */
package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.AssetEntity
import kotlinx.coroutines.CoroutineScope

internal class DeleteAssetAction(
    private val graph: AppGraph,
    private val asset: AssetEntity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        graph.repo.deleteAsset(asset.id)
    }
}
