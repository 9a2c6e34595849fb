package ir.torvoro.fair.ui.settings

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

import ir.torvoro.fair.work.AiWorker

class EnqueueAiOnDispose(private val context: Context) : DisposableEffectResult {

    /**
     * Queues the AI worker when the effect leaves the composition.
     */
    override fun dispose() {
        // Disposal also happens when the effect's keys change, so each such change queues the
        // worker again.
        AiWorker.enqueue(context)
    }
}
