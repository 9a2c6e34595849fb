/*
 * Sets a booth's notes: updateBooth's lambda returns a copy of the entity it receives, with only
 * notes replaced.
 */
package ir.torvoro.fair.ui.booth

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity

internal suspend fun updateBoothNote(graph: AppGraph, entity: BoothEntity, note: String) {
    graph.repo.updateBooth(entity.id) { withNote(note, it) }
}

private fun withNote(note: String, entity: BoothEntity) = entity.copy(notes = note)
