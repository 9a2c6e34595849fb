package ir.torvoro.fair.ui.booth

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity

internal suspend fun updateBoothRating(graph: AppGraph, entity: BoothEntity, rating: Int) {
    // Only entity.id is used; the rating is set on the row passed as it, not on entity.
    graph.repo.updateBooth(entity.id) { withRating(rating, it) }
}

private fun withRating(rating: Int, entity: BoothEntity) = entity.copy(rating = rating)
