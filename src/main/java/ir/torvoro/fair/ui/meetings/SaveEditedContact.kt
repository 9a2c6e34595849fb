package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.ContactEntity

/** Persist edits to a contact. */
suspend fun saveEditedContact(graph: AppGraph, edited: ContactEntity) {
    // Saved as given; unlike saveVerifiedContact, the source is not changed here.
    graph.repo.saveContact(edited)
}
