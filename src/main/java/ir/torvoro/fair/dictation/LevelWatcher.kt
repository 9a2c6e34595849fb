package ir.torvoro.fair.dictation

import kotlinx.coroutines.flow.collectLatest

/** Move the microphone's bars with the speaker's voice level. */
private class LevelWatcher(private val bubble: DictationBubble) {
    suspend fun run() {
        // While no mic is shown, the levels are dropped, and collectLatest skips stale ones.
        bubble.graph.dictation.level.collectLatest { bubble.mic?.level = it }
    }
}
