/*
 * Creates an event titled through t, with empty remaining fields, then stores its id as
 * currentEventId.
 */
package ir.torvoro.fair.ui.home

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t

class SeedNewEventAndSelect(private val graph: AppGraph) {

    suspend fun run() {
        val event = graph.repo.createEvent(t("نمایشگاه جدید"), "", "", "")
        graph.settings.update { it.copy(currentEventId = event.id) }
    }
}
