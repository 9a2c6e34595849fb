package ir.torvoro.fair.dictation

import kotlinx.coroutines.Deferred

/** Wait for the text read before the cursor. */
private class BeforeCursorAwait(private val asked: Deferred<String?>) {
    /**
     * This suspends until the read is done, and an exception from it is rethrown here.
     */
    suspend fun run(): String? = asked.await()
}
