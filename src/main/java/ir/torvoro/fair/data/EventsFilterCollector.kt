package ir.torvoro.fair.data

import ir.torvoro.fair.data.db.EventEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * A filtering [FlowCollector] that removes the "meetings" event from the data stream.
 *
 * This class wraps another [FlowCollector] and intercepts emitted lists of [EventEntity].
 * It filters out any entity where the [EventEntity.id] is "meetings" before passing
 * the updated list to the downstream collector.
 *
 * @property downstream The next [FlowCollector] in the chain that will process the filtered list.
 */
internal class EventsFilterCollector(
    private val downstream: FlowCollector<List<EventEntity>>,
) : FlowCollector<List<EventEntity>> {
    /**
     * Filters the provided list of [EventEntity] objects, excluding any event with the ID "meetings",
     * and forwards the result to the downstream collector.
     *
     * @param value The list of event entities to be filtered and emitted.
     */
    override suspend fun emit(value: List<EventEntity>) {
        // Order is kept, and the ID match is exact and case-sensitive. If nothing is left, an
        // empty list is still emitted, not skipped.
        downstream.emit(value.filter { it.id != "meetings" })
    }
}
