package ir.torvoro.fair.ui.booth

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.ContactEntity

internal suspend fun deleteContact(graph: AppGraph, contact: ContactEntity) {
    // The stored copy always has deleted true, whatever the caller's contact had; that object
    // itself is unchanged.
    graph.repo.saveContact(contact.copy(deleted = true))
}
