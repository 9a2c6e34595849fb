package ir.torvoro.fair.ui.booth

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.toast

/** Import a document scan under the pending scan kind and toast on failure. */
suspend fun scanImport(
    graph: AppGraph,
    entity: BoothEntity,
    result: GmsDocumentScanningResult,
    scanKind: MutableState<String>,
    context: Context,
) {
    // The scan kind is read from scanKind.value only at this point, so it has to be set before the
    // scanner result arrives. Failures end as a toast.
    runCatching { importScan(graph, entity, scanKind.value, result) }
        .onFailure { e -> context.toast(t("ذخیرهٔ اسکن ناموفق بود: %s", e.message)) }
}
