package ir.torvoro.fair.ui.meetings

import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.ContactEntity
import kotlinx.coroutines.CoroutineScope

/** Creates a new contact for this meeting and opens it in the editor. */
internal class CreateContactAction(
    private val graph: AppGraph,
    private val meeting: BoothEntity,
    private val editingPerson: MutableState<ContactEntity?>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope receiver is unused. If newContact throws, editingPerson keeps its old value and no
     * editor opens.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        editingPerson.value = graph.repo.newContact(meeting.id)
    }
}
