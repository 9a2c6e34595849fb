/*
 * Trims the edited name, place and notes, then writes them onto the stored booth through the
 * repository, matched by its id.
 */
package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity

/** Persist the booth's name, place and notes, trimmed. */
suspend fun saveBoothDetails(graph: AppGraph, m: BoothEntity, name: String, place: String, notes: String) {
    graph.repo.updateBooth(m.id) {
        // copy changes only these three fields of the booth given to the lambda.
        it.copy(
            companyFa = name.trim(),
            city = place.trim(),
            notes = notes.trim(),
        )
    }
}
