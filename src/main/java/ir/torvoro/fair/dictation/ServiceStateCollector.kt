package ir.torvoro.fair.dictation

import ir.torvoro.fair.audio.RecordingService
import kotlinx.coroutines.flow.FlowCollector

/**
 * Drive the bubble's UI from the recording state. Once the state is no longer recording,
 * stop the recording service if this bubble was the one that started it.
 */
private class ServiceStateCollector(private val bubble: DictationBubble) : FlowCollector<DictationState> {
    override suspend fun emit(value: DictationState) {
        // The flag is cleared before stopping, so later non-recording states never stop the
        // service again.
        if (value !is DictationState.Recording && bubble.ownService) {
            bubble.ownService = false
            RecordingService.stop(bubble)
        }
        // Every state reaches the UI, recording or not.
        bubble.announce(value)
    }
}
