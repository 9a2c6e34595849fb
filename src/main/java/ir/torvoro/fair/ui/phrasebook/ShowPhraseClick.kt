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
    // The phrase is shown before speech starts; the id comes from the zh text's hash.
    shown.value = p
    scope.launch {
        graph.voice.say(p.zh, "zh", "phrase-${p.zh.hashCode()}")
    }
}
