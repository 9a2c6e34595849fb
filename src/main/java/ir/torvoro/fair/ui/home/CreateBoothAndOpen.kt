package ir.torvoro.fair.ui.home

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.EventEntity

/** Create a booth in the current event and open it. */
class CreateBoothAndOpen(private val openBooth: (String) -> Unit, private val graph: AppGraph, private val current: EventEntity) {

    suspend fun run() {
        val b = graph.repo.createBooth(current.id)
        // Waits for createBooth, so the opened id is the new booth's.
        openBooth(b.id)
    }
}
