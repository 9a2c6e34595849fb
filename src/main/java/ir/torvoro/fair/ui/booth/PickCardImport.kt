package ir.torvoro.fair.ui.booth

import android.content.Context
import android.net.Uri

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.camera.importPicked
import ir.torvoro.fair.ui.components.toast

/** Import the picked images as the booth's card and toast on failure. */
suspend fun pickCardImport(
    graph: AppGraph,
    boothId: String,
    uris: List<Uri>,
    context: Context,
) {
    // Any failure is caught and shown as a toast with its message, so the caller never sees the
    // error.
    runCatching { importPicked(graph, boothId, "card", uris) }.onFailure { e ->
        context.toast(t("ذخیرهٔ کارت ناموفق بود: %s", e.message))
    }
}
