package ir.torvoro.fair.audio

import kotlinx.coroutines.delay

/** Waits until the in-flight cuts of [listening] have finished. */
internal suspend fun awaitCuts(listening: ConversationController.Listening) {
    // Polls every 50 ms; returns at once when no cuts are pending.
    while (listening.cuts.get() > 0) delay(50)
}
