/*
 * Shows one stored sign: it watches the asset from the repository, decodes its stored AI result
 * into a ReadResult, and lays out the photo, a status row and one card per reading in a lazy list.
 * SignPhoto draws each reading's box on the photo, and SignResultItem lists it. Both badge a
 * reading with the same 1-based number through Marker, taken from its index in result.items, so a
 * number on the photo matches a card below. The ids in graph.signs.reading drive the progress row,
 * and bigItem opens the big-text dialog. Speaking always goes through say, launched on the
 * screen's coroutine scope.
 */
package ir.torvoro.fair.sign

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.ReadItem
import ir.torvoro.fair.data.ReadResult
import ir.torvoro.fair.data.AiJson
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.BigTextDialog
import ir.torvoro.fair.ui.components.toast
import kotlinx.coroutines.launch
import java.io.File

/** Result screen for one sign: the captured photo with the detected regions
 *  outlined and numbered, the readings below it, and camera/gallery actions
 *  to capture another sign. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignScreen(graph: AppGraph, assetId: String, onBack: () -> Unit, openSign: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The flow starts at null, so the early return below skips the whole screen until the first
    // asset arrives.
    val assetOrNull by graph.repo.observeAsset(assetId).collectAsStateWithLifecycle(initialValue = null)
    val reading by graph.signs.reading.collectAsStateWithLifecycle()
    // The camera and gallery actions in the top bar come from this object, and it is handed
    // openSign.
    val capture = rememberSignCapture(graph, openSign)
    var bigItem by remember { mutableStateOf<ReadItem?>(null) }
    // While the asset is null, nothing at all is composed, not even the Scaffold.
    val asset = assetOrNull ?: return
    // A missing aiResult and one that fails to decode both give null, which the status row below
    // treats as a failed reading.
    val result = asset.aiResult?.let { runCatching { AiJson.decodeFromString<ReadResult>(it) }.getOrNull() }
    // This check comes first in the status `when`, so the spinner shows even if an older result is
    // already stored.
    val isReading = reading.contains(asset.id)
    // The lambda is remembered so children get the same instance across recompositions. It
    // launches the suspending say so that click handlers can call it directly.
    val say: (String) -> Unit = remember(scope, graph, context) { { text: String -> scope.launch { say(graph, text, context) } } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { translationTitle() },
                navigationIcon = { IconButton(onClick = onBack) { backIcon() } },
                actions = {
                    IconButton(onClick = capture.gallery) { galleryIcon() }
                    IconButton(onClick = capture.camera) { cameraIcon() }
                },
            )
        },
    ) { inner ->
        LazyColumn(
            modifier = Modifier.padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // With no result, the photo is drawn with no boxes or markers.
            item { SignPhoto(graph.files.resolve(asset.path), result?.items ?: emptyList()) }

            item {
                // Branch order sets priority: reading in progress first, then failure, then the
                // summary.
                when {
                    isReading -> Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        Text(t("  در حال خواندن و ترجمه…"))
                    }
                    // The stored aiError is shown when there is one, otherwise a fixed fallback
                    // text.
                    result == null -> Column {
                        Text(
                            text = t("خوانده نشد: %s", asset.aiError ?: "اتصال قطع شد"),
                            color = MaterialTheme.colorScheme.error,
                        )
                        // Retry asks graph.signs to read this asset id again. The handler is
                        // remembered per graph and asset.
                        OutlinedButton(onClick = remember(graph, asset) { { graph.signs.read(asset.id) } },
                            modifier = Modifier.padding(top = 6.dp)) { retryLabel() }
                    }
                    else -> ElevatedCard(modifier = Modifier.fillMaxWidth()) {
                        // A blank summary is replaced by a fixed message, so the card is never
                        // empty.
                        Text(
                            text = result.summary.ifBlank { t("نوشته\u200cای خوانده نشد.") },
                            modifier = Modifier.padding(14.dp),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }

            // Index i is shown as number i + 1, the same numbering SignPhoto gives the same item.
            itemsIndexed(result?.items ?: emptyList()) { i, item ->
                SignResultItem(item, i, onOpen = { bigItem = item }, onSpeak = say)
            }
        }
    }

    // The dialog shows the translation and the original text. Its speak action plays the original,
    // which say voices as Chinese.
    bigItem?.let { item -> BigTextDialog(item.translation, item.text, onDismiss = { bigItem = null }, onSpeak = { say(item.text) }) }
}

/** Speak a sign's text in Chinese; a toast tells when nothing could be played. */
private suspend fun say(graph: AppGraph, text: String, context: Context) {
    // A false return from voice.say means nothing was played, and that is the only case that
    // raises a toast.
    if (!graph.voice.say(text, "zh")) context.toast(t("پخش صدا ممکن نشد (صدای چینی یا اینترنت)"))
}

/** The captured photo drawn big, with each detected region outlined and badged
 *  with its number so the readings below can point at what they describe. */
@Composable
private fun SignPhoto(photo: File, items: List<ReadItem>) {
    // inJustDecodeBounds reads only the image size, without pixels. If the size can't be read, the
    // ratio falls back to 4:3. For a 3000×4000 photo the ratio is 0.75. The value is remembered
    // per file.
    val aspect = remember(photo) {
        BitmapFactory.Options().apply { inJustDecodeBounds = true }
            .also { BitmapFactory.decodeFile(photo.path, it) }
            .let { if (it.outWidth > 0 && it.outHeight > 0) it.outWidth.toFloat() / it.outHeight else 4f / 3f }
    }
    // The colour is read here because the Canvas draw block is not a composable scope.
    val stroke = MaterialTheme.colorScheme.primary
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(aspect)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
    ) {
        // FillBounds stretches the image into the box, which has the photo's own
        // aspect ratio, so the overlays below line up with it.
        AsyncImage(
            model = photo,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
        // Boxes are given in thousandths of the photo as [top, left, bottom, right].
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Box values are thousandths of the photo, so the same box scales to any canvas size.
            items.forEach { item ->
                val box = item.box ?: return@forEach
                // Boxes without exactly four values are skipped.
                if (box.size != 4) return@forEach
                // For box [100, 200, 400, 800] on a 600×450 px canvas, topLeft is (120, 45) and
                // the size is 360×135.
                val topLeft = Offset(box[1] / 1000f * size.width, box[0] / 1000f * size.height)
                val dims = Size(
                    (box[3] - box[1]) / 1000f * size.width,
                    (box[2] - box[0]) / 1000f * size.height,
                )
                drawRoundRect(
                    color = stroke,
                    topLeft = topLeft,
                    size = dims,
                    cornerRadius = CornerRadius(6.dp.toPx()),
                    style = Stroke(width = 2.5.dp.toPx()),
                )
            }
        }
        // Markers are composables, so they sit on top of the Canvas rather than inside it. The
        // index counts every item, including skipped ones, so numbers stay aligned with the cards
        // below.
        items.forEachIndexed { i, item ->
            val box = item.box ?: return@forEachIndexed
            if (box.size != 4) return@forEachIndexed
            // The -11dp shift is half the 22dp marker, so each circle is centred on its box's
            // top-left corner. Absolute alignment and offset ignore right-to-left layout, so the
            // marker follows the photo rather than being mirrored.
            Box(
                modifier = Modifier
                    .align(AbsoluteAlignment.TopLeft)
                    .absoluteOffset(
                        x = maxWidth * (box[1] / 1000f) - 11.dp,
                        y = maxHeight * (box[0] / 1000f) - 11.dp,
                    ),
                contentAlignment = Alignment.TopStart,
            ) { Marker(number = i + 1) }
        }
    }
}

/**
 * A 22dp filled circle holding a number, shared by the photo overlay and the reading cards so both
 * look the same.
 */
@Composable
private fun Marker(number: Int) {
    Surface(
        modifier = Modifier.size(22.dp),
        shape = CircleShape,
        color = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = number.toString(),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** One reading: its number (as on the photo), the translation, the original text and a speak key;
 *  tapping the card shows it big. */
@Composable
private fun SignResultItem(item: ReadItem, index: Int, onOpen: () -> Unit, onSpeak: (String) -> Unit) {
    // The whole card is the tap target for opening the big view.
    ElevatedCard(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Marker(number = index + 1)
            // The weight gives the text all width the marker and the speak button leave over,
            // keeping the button at the row's end.
            Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                Text(item.translation, style = MaterialTheme.typography.bodyLarge)
                Text(item.text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Speaks the original text, not the translation.
            IconButton(onClick = { onSpeak(item.text) }) { speakIcon() }
        }
    }
}
