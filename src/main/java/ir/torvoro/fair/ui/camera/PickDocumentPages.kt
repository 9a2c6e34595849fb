/*
 * Adds gallery-picked images to the page list and then completes the document. Only enough URIs to
 * fill the remaining slots are copied, and the copies are appended before finishDoc runs with the
 * whole list. If copying throws, nothing is added and a toast shows the error.
 */
package ir.torvoro.fair.ui.camera

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.toast
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Copies the picked images as pages, up to [maxPages] in total, then finishes the document.
 */
internal suspend fun pickDocumentPages(
    graph: AppGraph,
    uris: List<Uri>,
    maxPages: Int,
    pages: SnapshotStateList<File>,
    docKind: String,
    onBack: () -> Unit,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    boothId: String,
    context: Context,
) {
    // Example: with maxPages 5 and 3 pages already taken, only the first 2 URIs are copied. When
    // the list is full, take(0) passes an empty list.
    runCatching { copyPicked(graph, uris.take(maxPages - pages.size)) }
        .onSuccess { added ->
            pages.addAll(added)
            finishDoc(docKind, pages, onBack, scope, saving, graph, boothId, context)
        }
        .onFailure { context.toast(t("تصویر خوانده نشد: %s", it.message)) }
}
