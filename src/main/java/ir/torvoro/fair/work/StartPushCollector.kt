package ir.torvoro.fair.work

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Runs a [CloudSync.pushNow] per emitted change, ignoring any failure. */
internal class StartPushCollector(
    private val scope: CoroutineScope,
    private val sync: CloudSync,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // A failed push is dropped, so collection goes on with the next change.
        runCatching {
            sync.pushNow()
        }
    }
}
