package ir.torvoro.fair.ui.home

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t

/** Creates two sample events and selects the first one. */
class SeedEventsAndSelect(private val graph: AppGraph) {

    suspend fun run() {
        val nanning = graph.repo.createEvent(t("نمایشگاه کشاورزی نانینگ"), "Nanning", "", "")
        graph.repo.createEvent(t("نمایشگاه کشاورزی تیانجین"), "Tianjin", "", "")
        // Selects the first created event; the second is created but left unselected.
        graph.settings.update { it.copy(currentEventId = nanning.id) }
    }
}
