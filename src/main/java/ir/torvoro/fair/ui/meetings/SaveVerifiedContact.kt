package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.ContactEntity

/** Mark a contact as verified and save it. */
suspend fun saveVerifiedContact(graph: AppGraph, c: ContactEntity) {
    // Saves a verified copy; the caller's contact object stays unchanged.
    graph.repo.saveContact(c.copy(verified = true))
}
