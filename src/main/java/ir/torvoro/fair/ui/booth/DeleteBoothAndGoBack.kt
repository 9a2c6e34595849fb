/*
 * Deletes the booth by id, then calls onBack only after the suspending delete returns.
 */
package ir.torvoro.fair.ui.booth

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity

internal suspend fun deleteBoothAndGoBack(graph: AppGraph, entity: BoothEntity, onBack: () -> Unit) {
    graph.repo.deleteBooth(entity.id)
    onBack()
}
