/*
 * A no-argument callback that calls voiceOut.stop() each time it is invoked.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.audio.VoiceOut

internal class TurnBubbleStopAction(private val voiceOut: VoiceOut) : () -> Unit {
    override fun invoke() {
        voiceOut.stop()
    }
}
