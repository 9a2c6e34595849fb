/*
 * Translates the trimmed fa text to zh into zhState, and toasts the error message on failure.
 */
package ir.torvoro.fair.ui.phrasebook

import android.content.Context
import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.toast

private suspend fun translatePhrase(
    graph: AppGraph,
    faState: MutableState<String>,
    zhState: MutableState<String>,
    context: Context,
    busyState: MutableState<Boolean>
) {
    runCatching { graph.relay.translate(faState.value.trim(), "fa", "zh", null) }
        .onSuccess { zhState.value = it.translation }
        .onFailure { context.toast(t("ترجمه ممکن نشد: %s", it.message)) }

    // Cleared after both success and failure, since runCatching catches the error; this function
    // never sets it.
    busyState.value = false
}
