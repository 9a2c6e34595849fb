package ir.torvoro.fair.ui.camera

import android.net.Uri
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.Cards
import ir.torvoro.fair.util.DocPages
import ir.torvoro.fair.util.QrReader
import ir.torvoro.fair.work.AiWorker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds a PDF from the captured shots and registers it as an asset, along
 * with its first page as a thumbnail. QR codes are read from the same images
 * and recorded on the asset; a failed read records none.
 */
internal suspend fun saveDocument(
    graph: AppGraph,
    boothId: String,
    kind: String,
    photos: List<File>,
) {
    // An unknown booth returns before any file or asset is created.
    val booth = graph.repo.booth(boothId) ?: return
    val (asset, pdf) = graph.repo.newAsset(booth.eventId, boothId, kind, "application/pdf", "pdf")
    val thumb = graph.files.newFile(boothId, "${asset.id}_thumb", "jpg")

    val pages = withContext(Dispatchers.IO) {
        val prepared = photos.map { DocPages.prepare(it) }
        pdf.outputStream().buffered().use { DocPages.writePdf(prepared, it) }
        // Photos must not be empty, because first() throws on an empty list, and by then the PDF
        // has already been written.
        thumb.writeBytes(prepared.first().jpeg)
        prepared
    }

    val qrs = try {
        QrReader.read(pages.map { it.jpeg })
    } catch (e: Throwable) {
        emptyList()
    }

    // The setting is read once, so the stored status and the enqueue below follow the same value.
    val auto = graph.settings.current().autoProcess
    graph.repo.addAsset(
        asset.copy(
            thumbPath = graph.files.relative(thumb),
            sizeBytes = pdf.length(),
            pageCount = photos.size,
            qrCodes = Cards.qrJson(qrs),
            aiStatus = if (auto) "queued" else "none",
        ),
    )

    // The worker is enqueued only after addAsset, so the asset is already stored as "queued"
    // before any work is scheduled.
    if (auto) AiWorker.enqueue(graph.context)
}

/**
 * Imports images from the platform picker as a single document through
 * [saveDocument].
 */
internal suspend fun importPicked(
    graph: AppGraph,
    boothId: String,
    kind: String,
    uris: List<Uri>,
) {
    // Stage every pick as a local cache file first; the copies are removed
    // once the document has been saved or has failed.
    val staged = copyPicked(graph, uris)
    try {
        saveDocument(graph, boothId, kind, staged)
    } finally {
        staged.forEach { it.delete() }
    }
}

internal suspend fun copyPicked(graph: AppGraph, uris: List<Uri>): List<File> =
    withContext(Dispatchers.IO) {
        uris.map { uri ->
            val file = graph.files.cacheFile("pick_${System.nanoTime()}.jpg")
            graph.files.copyFrom(uri, file)
            file
        }
    }
