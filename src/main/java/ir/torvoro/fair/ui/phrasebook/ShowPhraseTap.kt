/*
 * Shows a phrase by setting shared state, then speaks its zh text without blocking the caller.
 */
package ir.torvoro.fair.ui.phrasebook

import android.content.Context
import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun showPhrase(
    scope: CoroutineScope,
    shown: MutableState<Phrase?>,
    graph: AppGraph,
    context: Context,
    p: Phrase
) {
    shown.value = p
    scope.launch {
        // Equal zh text always gives the same utterance id.
        graph.voice.say(p.zh, "zh", "phrase-${p.zh.hashCode()}")
    }
}
