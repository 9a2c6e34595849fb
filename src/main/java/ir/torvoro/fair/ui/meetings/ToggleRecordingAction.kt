/*
 * Binds everything toggleRecording needs into a no-argument callback, with kind defaulting to
 * "meeting". active and voiceFor are passed as State holders, so toggleRecording can read their
 * current values, while recordingHere is a Boolean fixed when the action is built.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import androidx.compose.runtime.State
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.audio.ConversationController
import ir.torvoro.fair.data.db.BoothEntity

/** Starts or stops recording for this booth. */
internal class ToggleRecordingAction(
    private val context: Context,
    private val mic: List<String>,
    private val askMic: () -> Unit,
    private val recordingHere: Boolean,
    private val graph: AppGraph,
    private val active: State<ConversationController.Active?>,
    private val voiceFor: State<String?>,
    private val meeting: BoothEntity?,
    private val kind: String = "meeting",
) : () -> Unit {
    override fun invoke() {
        toggleRecording(context, mic, askMic, recordingHere, graph, active, voiceFor, meeting, kind)
    }
}
