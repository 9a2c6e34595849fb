package ir.torvoro.fair.data

import ir.torvoro.fair.data.db.EventEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow implementation that wraps another flow and transforms the emitted data
 * by applying an EventsFilterCollector to each emission.
 *
 * This class extends the Flow interface and acts as an operator that filters out
 * any occurrences of the meetings event before the data is collected downstream.
 *
 * @property upstream The source Flow that emits lists of EventEntity objects.
 */
internal class EventsFilterFlow(
    private val upstream: Flow<List<EventEntity>>,
) : Flow<List<EventEntity>> {
    /**
     * Collects values from the upstream flow, applies the `EventsFilterCollector` to each
     * incoming value, and forwards the transformed value to the downstream collector.
     *
     * This suspend function is called when the Flow is collected. It delegates the
     * collection to the upstream flow, providing its own internal `EventsFilterCollector`
     * to perform the filtering logic.
     *
     * @param collector The FlowCollector of the downstream consumer.
     */
    override suspend fun collect(
        collector: FlowCollector<List<EventEntity>>,
    ) {
        // Each collection builds its own filtering wrapper, so concurrent collectors never share
        // one, and upstream restarts per collection. Every emission is filtered and passed on in
        // the collector's own coroutine, with no buffering.
        upstream.collect(EventsFilterCollector(collector))
    }
}
