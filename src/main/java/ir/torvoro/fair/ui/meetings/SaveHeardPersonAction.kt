package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity
import kotlinx.coroutines.CoroutineScope

/** Saves a new contact for this meeting, filled from what was heard. */
internal class SaveHeardPersonAction(
    private val graph: AppGraph,
    private val meeting: BoothEntity,
    private val heard: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The contact from newContact is filled from heard, and saveContact stores that filled
        // result.
        val person = graph.repo.newContact(meeting.id).personFrom(heard)
        graph.repo.saveContact(person)
    }
}
