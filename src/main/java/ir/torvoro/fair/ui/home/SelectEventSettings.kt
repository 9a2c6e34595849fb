package ir.torvoro.fair.ui.home

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.EventEntity

class SelectEventSettings(private val graph: AppGraph, private val entity: EventEntity) {

    suspend fun run() {
        // Only currentEventId changes; copy keeps every other setting as it was.
        graph.settings.update { it.copy(currentEventId = entity.id) }
    }
}
