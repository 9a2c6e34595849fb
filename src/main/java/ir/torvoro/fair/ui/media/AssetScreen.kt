package ir.torvoro.fair.ui.media

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.SurfaceView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.AiCompany
import ir.torvoro.fair.data.AiContact
import ir.torvoro.fair.data.AiProduct
import ir.torvoro.fair.data.BrochureResult
import ir.torvoro.fair.data.Cards
import ir.torvoro.fair.data.CardResult
import ir.torvoro.fair.data.ConversationResult
import ir.torvoro.fair.data.PhotoResult
import ir.torvoro.fair.data.ReadResult
import ir.torvoro.fair.data.RecordingResult
import ir.torvoro.fair.data.VoiceNoteResult
import ir.torvoro.fair.data.line
import ir.torvoro.fair.data.parseAi
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.AiBadge
import ir.torvoro.fair.ui.components.SectionTitle
import ir.torvoro.fair.ui.components.Thumb
import ir.torvoro.fair.ui.components.kindLabel
import ir.torvoro.fair.ui.components.toast
import ir.torvoro.fair.util.Dates
import ir.torvoro.fair.work.AiWorker
import java.io.File
import kotlinx.coroutines.launch

/**
 * One captured asset: the photo, video, recording or document itself (fetched from the server
 * when this phone lacks the file), its AI result, and share, delete and retry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssetScreen(graph: AppGraph, assetId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val asset by remember(assetId) { graph.repo.observeAsset(assetId) }.collectAsStateWithLifecycle(initialValue = null)
    // Nothing is drawn until the row arrives.
    val a = asset ?: return
    val file = remember(a.path) { graph.files.resolve(a.path) }
    var here by remember(a.id) { mutableStateOf(file.exists()) }
    var fetching by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    val player = rememberScreenPlayer()
    val fetch: () -> Unit = {
        scope.launch {
            fetching = true
            val ok = graph.cloud.fetchOne(a)
            fetching = false
            here = file.exists()
            if (!ok) context.toast(t("فایل از سرور نیامد؛ دوباره تلاش کنید"))
        }
    }
    // A file missing on this phone is fetched once on opening; the retry button fetches again.
    LaunchedEffect(a.id) { if (!here && a.finishedAt > 0) fetch() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(kindLabel(a.kind)) },
                navigationIcon = { IconButton(onClick = onBack) { ArrowBackIcon() } },
                actions = {
                    IconButton(onClick = {
                        if (file.exists()) shareFile(context, file, a.mime) else context.toast(t("فایل پیدا نشد"))
                    }) { ShareIcon() }
                    IconButton(onClick = { deleting = true }) { DeleteIcon() }
                },
            )
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Text(
                    listOfNotNull(Dates.dayTime(a.capturedAt), a.durationMs.takeIf { it >= 1000 }?.let { Dates.duration(it) }).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            when {
                fetching -> item { LoadingItem() }
                !here -> item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(t("فایل پیدا نشد"), Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = fetch) { RetryButtonText() }
                    }
                }
                a.kind == "video" || a.mime.startsWith("video/") -> item {
                    Column {
                        AndroidView(
                            factory = { SurfaceView(it).also { view -> player.exo.setVideoSurfaceView(view) } },
                            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                        )
                        AudioBar(player, file, a.durationMs)
                    }
                }
                a.mime.startsWith("audio/") -> item { AudioBar(player, file, a.durationMs) }
                else -> item {
                    // Documents show their preview; a tap opens the document itself.
                    val image = if (a.mime.startsWith("image/")) file else a.thumbPath?.let { graph.files.resolve(it) }
                    Thumb(
                        image,
                        Modifier.fillMaxWidth().height(360.dp).clickable { openFile(context, file, a.mime) },
                        contentScale = ContentScale.Fit,
                    )
                }
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A failure, or why the work waits (such as an expired plan).
                    Text(a.aiError?.takeIf { a.aiStatus == "failed" || a.aiStatus == "queued" }.orEmpty(), Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
                    AiBadge(a.aiStatus)
                    if (a.aiStatus == "failed" || a.aiStatus == "none") {
                        TextButton(onClick = { scope.launch { graph.repo.queueAi(a.id); AiWorker.enqueue(context) } }) {
                            if (a.aiStatus == "none") Text(t("پردازش با هوش مصنوعی")) else RetryButtonText()
                        }
                    }
                }
            }
            if (a.qrCodes.isNotBlank()) item { Text(Cards.qrList(a.qrCodes).joinToString("\n"), style = MaterialTheme.typography.bodySmall) }
            aiSections(a.kind, a.aiResult).forEach { (title, body) ->
                item {
                    Column {
                        if (title.isNotEmpty()) SectionTitle(title)
                        Text(body, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }

    if (deleting) {
        AlertDialog(
            onDismissRequest = { deleting = false },
            title = { Text(kindLabel(a.kind)) },
            text = { Text(Dates.dayTime(a.capturedAt)) },
            confirmButton = {
                TextButton(onClick = {
                    deleting = false
                    scope.launch { graph.repo.deleteAsset(a.id); onBack() }
                }) { DeleteButtonText() }
            },
            dismissButton = { TextButton(onClick = { deleting = false }) { DismissButtonText() } },
        )
    }
}

/** The AI result of an asset as titled text blocks, read by the result type of its kind. */
private fun aiSections(kind: String, json: String?): List<Pair<String, String>> {
    fun bullets(lines: List<String>) = lines.filter { it.isNotBlank() }.joinToString("\n") { "• $it" }
    fun company(c: AiCompany) = listOf(c.nameFa, c.nameEn, c.nameZh, c.booth, c.website, c.address, c.city)
        .filter { it.isNotBlank() }.distinct().joinToString("\n")
    fun people(list: List<AiContact>) = list.filter { !it.isEmpty }.joinToString("\n") { p ->
        listOf(p.name, p.nameLatin, p.title, p.mobile, p.phone, p.email, p.wechat, p.whatsapp).filter { it.isNotBlank() }.distinct().joinToString(" · ")
    }
    fun products(list: List<AiProduct>) = list.joinToString("\n") { p ->
        listOf(p.nameFa.ifBlank { p.name }, p.model, listOf(p.price, p.currency).filter { it.isNotBlank() }.joinToString(" "), p.moq, p.specs)
            .filter { it.isNotBlank() }.joinToString(" · ")
    }
    val sections: List<Pair<String, String>> = when (kind) {
        "card" -> parseAi<CardResult>(json)?.let { r ->
            listOf("" to company(r.company), t("تماس\u200cها") to people(r.people),
                t("محصولات") to r.productsFa.ifBlank { r.productsZh }, t("متن کامل") to r.rawText)
        }
        "brochure" -> parseAi<BrochureResult>(json)?.let { r ->
            listOf(t("خلاصه") to r.summaryFa, "" to company(r.company), t("نکته\u200cهای کلیدی") to bullets(r.highlightsFa),
                t("محصولات") to products(r.products), t("تماس\u200cها") to people(r.contacts), t("متن کامل") to r.rawText)
        }
        "photo", "video" -> parseAi<PhotoResult>(json)?.let { r ->
            listOf(t("خلاصه") to r.descriptionFa, t("نوشته") to r.visibleTextFa.ifBlank { r.visibleText },
                "" to listOf(r.company, r.booth).filter { it.isNotBlank() }.joinToString(" · "), t("محصولات") to products(r.products))
        }
        "voice_note" -> parseAi<VoiceNoteResult>(json)?.let { r ->
            listOf(t("خلاصه") to r.summaryFa, t("کارهای بعدی") to bullets(r.actionItemsFa), t("متن کامل") to r.transcript)
        }
        "meeting" -> parseAi<RecordingResult>(json)?.let { r ->
            listOf(t("خلاصه") to r.summary, t("نکات مهم") to bullets(r.keyPoints), t("تصمیم\u200cها") to bullets(r.decisions),
                t("اقدام\u200cها") to bullets(r.actionItems.map { it.line() }), t("متن کامل") to r.transcript)
        }
        "conversation" -> parseAi<ConversationResult>(json)?.let { r ->
            listOf(t("خلاصه") to r.summaryFa, t("نکته\u200cهای کلیدی") to bullets(r.keyPointsFa), t("محصولات") to products(r.products),
                t("شرایط") to r.terms.asList().joinToString("\n") { (k, v) -> "$k: $v" }, t("کارهای بعدی") to bullets(r.followUpsFa))
        }
        "sign" -> parseAi<ReadResult>(json)?.let { r ->
            listOf(t("خلاصه") to r.summary, t("نوشته") to r.items.joinToString("\n") { "${it.text} — ${it.translation}" })
        }
        else -> null
    }.orEmpty()
    return sections.filter { it.second.isNotBlank() }
}

private fun uriOf(context: Context, file: File) = FileProvider.getUriForFile(context, "${context.packageName}.files", file)

private fun shareFile(context: Context, file: File, mime: String) {
    val send = Intent(Intent.ACTION_SEND)
        .setType(mime)
        .putExtra(Intent.EXTRA_STREAM, uriOf(context, file))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, null))
}

private fun openFile(context: Context, file: File, mime: String) {
    if (!file.exists()) return
    val view = Intent(Intent.ACTION_VIEW).setDataAndType(uriOf(context, file), mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try { context.startActivity(view) } catch (_: ActivityNotFoundException) { shareFile(context, file, mime) }
}
