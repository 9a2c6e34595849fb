/*
 * When the screen is left, stops any active recording. It then either launches a stop of the
 * conversation started here or just turns listening off for one begun elsewhere.
 */
package ir.torvoro.fair.ui.camera

import androidx.camera.video.Recording
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph
import kotlinx.coroutines.launch

class RecordingDisposable(
    private val graph: AppGraph,
    private val recording: MutableState<Recording?>,
    private val conversationStartedHere: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        recording.value?.stop()
        if (conversationStartedHere.value) {
            graph.scope.launch { graph.conversations.stop() }
        } else {
            graph.conversations.setListening(false)
        }
    }
}
