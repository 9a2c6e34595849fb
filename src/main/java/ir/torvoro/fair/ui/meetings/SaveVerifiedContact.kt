package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.ContactEntity

/** Mark a contact as confirmed by the user (source "manual", as for a person entered by hand) and save it. */
suspend fun saveVerifiedContact(graph: AppGraph, c: ContactEntity) {
    // Saves a confirmed copy; the caller's contact object stays unchanged.
    graph.repo.saveContact(c.copy(source = "manual"))
}
