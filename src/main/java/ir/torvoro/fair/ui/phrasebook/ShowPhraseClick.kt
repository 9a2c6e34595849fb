/*
 * Turns a phrase row click into showing that phrase in shared state and speaking its Chinese text
 * in a launched coroutine.
 */
package ir.torvoro.fair.ui.phrasebook

import android.content.Context
import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Click handler of a phrase row: shows [phrase] big and speaks it. */
internal fun phraseClickHandler(
    phrase: Phrase,
    scope: CoroutineScope,
    shown: MutableState<Phrase?>,
    graph: AppGraph,
    context: Context,
): () -> Unit = { showPhrase(scope, shown, graph, context, phrase) }

private fun showPhrase(
    scope: CoroutineScope,
    shown: MutableState<Phrase?>,
    graph: AppGraph,
    context: Context,
    p: Phrase
) {
    // Set before launching, so the phrase appears at once without waiting for speech.
    shown.value = p
    scope.launch {
        graph.voice.say(p.zh, "zh", "phrase-${p.zh.hashCode()}")
    }
}
