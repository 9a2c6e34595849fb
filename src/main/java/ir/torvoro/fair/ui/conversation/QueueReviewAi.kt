/*
 * Puts the asset's id on the repository's AI queue, then enqueues AiWorker to process it.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.work.AiWorker

internal suspend fun queueReviewAi(
    graph: AppGraph,
    asset: AssetEntity,
) {
    graph.repo.queueAi(asset.id)
    AiWorker.enqueue(graph.context)
}
