package ir.torvoro.fair.ui.booth

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity

internal suspend fun updateBoothPosition(graph: AppGraph, entity: BoothEntity, position: Int) {
    // Only entity.id is used; the rating is set on the row passed as it, not on entity.
    graph.repo.updateBooth(entity.id) { withRating(position, it) }
}

private fun withRating(position: Int, entity: BoothEntity) = entity.copy(rating = position)
