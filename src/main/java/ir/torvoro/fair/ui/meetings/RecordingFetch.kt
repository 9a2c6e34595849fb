/*
 * Fetches one recording asset from the cloud, stores the result in here, clears fetching, and
 * shows a toast on failure.
 */
package ir.torvoro.fair.ui.meetings

import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.toast

internal suspend fun fetchRecording(graph: AppGraph, a: AssetEntity, here: MutableState<Boolean>, fetching: MutableState<Boolean>) {
    // Fetching is cleared whether or not the download succeeded.
    val ok = graph.cloud.fetchOne(a); here.value = ok; fetching.value = false
    if (!ok) graph.context.toast(t("صدا از سرور نیامد؛ اینترنت را بررسی کنید."))
}
