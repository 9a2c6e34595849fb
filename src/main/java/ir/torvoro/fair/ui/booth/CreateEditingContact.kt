package ir.torvoro.fair.ui.booth

import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.ContactEntity

// Creates a new contact for the booth and opens it for editing.
internal suspend fun createEditingContact(
    graph: AppGraph,
    entity: BoothEntity,
    editingContact: MutableState<ContactEntity?>,
) {
    // The state changes only after newContact returns; if that call throws, the previous value
    // stays.
    editingContact.value = graph.repo.newContact(entity.id)
}
