/*
 * Saves booth edits: mergeEdits gets the original, the edited copy and the value updateBooth
 * passes in.
 */
package ir.torvoro.fair.ui.booth

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity

internal suspend fun saveBoothEdits(graph: AppGraph, booth: BoothEntity, edited: BoothEntity) {
    graph.repo.updateBooth(booth.id) { mergeEdits(booth, edited, it) }
}
