/*
 * Copies the voice-note position into a Compose state until the calling coroutine is cancelled.
 */
package ir.torvoro.fair.ui.meetings

import androidx.compose.runtime.MutableLongState
import ir.torvoro.fair.AppGraph
import kotlinx.coroutines.delay

/** Polls the voice-note playback position every 250 ms. */
internal suspend fun trackRecordPosition(graph: AppGraph, ms: MutableLongState) {
    while (true) {
        ms.longValue = graph.voiceNotes.positionMs()
        // This delay is the point where cancellation stops the loop.
        delay(250)
    }
}
