package ir.torvoro.fair.ui.home

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t

/** Creates two sample events and selects the first one. */
class SeedEventsAndSelect(private val graph: AppGraph) {

    suspend fun run() {
        val nanning = graph.repo.createEvent(t("نمایشگاه کشاورزی نانینگ"), "Nanning", "", "")
        // Selects the first created event (before the second exists, so Home's fallback to the
        // newest cannot pick the second); the second is created but left unselected.
        graph.settings.update { it.copy(currentEventId = nanning.id) }
        graph.repo.createEvent(t("نمایشگاه کشاورزی تیانجین"), "Tianjin", "", "")
    }
}
