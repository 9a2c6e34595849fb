package ir.torvoro.fair.ui.booth

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.ContactEntity

internal suspend fun saveContact(graph: AppGraph, edited: ContactEntity) {
    // Saved as given; unlike deleteContact, deleted keeps whatever value the caller set.
    graph.repo.saveContact(edited)
}
