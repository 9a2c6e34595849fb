/*
 * Builds the daily translator screen by collecting the daily conversations, the daily signs, the
 * set of signs being read and the current conversation state from the graph, each tied to the
 * lifecycle. A scaffold holds a title and a phrasebook action above one lazy list. The list shows
 * a tip, a start-or-continue conversation button, camera and gallery buttons with a hint, up to
 * ten translated signs and then the earlier conversations. The two card composables below draw one
 * asset as a row, with its AI state shown at the end.
 */
package ir.torvoro.fair.ui.daily

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.ConversationResult
import ir.torvoro.fair.data.ReadResult
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.parseAi
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.sign.rememberSignCapture
import ir.torvoro.fair.ui.components.AiBadge
import ir.torvoro.fair.ui.components.Thumb
import ir.torvoro.fair.ui.components.kindIcon
import ir.torvoro.fair.ui.components.kindLabel
import ir.torvoro.fair.util.Dates

/**
 * Navigation is left to the caller through the three callbacks, and every data source comes from
 * graph.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DailyScreen(
    graph: AppGraph,
    openConversation: (String?) -> Unit,
    openPhrasebook: () -> Unit,
    openSign: (String) -> Unit,
) {
    // Both lists start empty until their flows emit, so the sign and conversation sections stay
    // hidden until the first data arrives.
    val conversations by graph.repo.observeDailyConversations()
        .collectAsStateWithLifecycle(emptyList())
    val signs by graph.repo.observeDailySigns().collectAsStateWithLifecycle(emptyList())
    // This is kept as a State rather than delegated, so it can be handed down and its value is
    // read only inside each sign card.
    val reading = graph.signs.reading.collectAsStateWithLifecycle()
    val conv by graph.conversations.state.collectAsStateWithLifecycle()
    // The capture object supplies the camera and gallery click handlers used by the two buttons
    // below, and it also receives openSign.
    val capture = rememberSignCapture(graph, openSign)
    Scaffold(topBar = {
        TopAppBar(
            title = { translatorTitle() },
            actions = { IconButton(openPhrasebook) { readyPhrasesIcon() } },
        )
    }) { pad ->
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            modifier = Modifier.padding(pad),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { tipText() }
            item {
                // When conv is null, the comparison is false, so the button shows the start label.
                // Only a conversation whose boothId is "daily" switches it to the continue label.
                val active = conv?.boothId == "daily"
                // Both labels call openConversation with null, so choosing which conversation to
                // resume is up to the callee.
                Button(
                    onClick = { openConversation(null) },
                    modifier = Modifier.fillMaxWidth().height(64.dp),
                ) {
                    Icon(Icons.Default.RecordVoiceOver, null)
                    Text(
                        if (active) t("  \u0627\u062f\u0627\u0645\u0647\u0654 \u06af\u0641\u062a\u06af\u0648\u06cc \u0628\u0627\u0632") else t("  \u0634\u0631\u0648\u0639 \u06af\u0641\u062a\u06af\u0648"),
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
            item {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) gives the camera button all the width the icon-only gallery
                    // button leaves over.
                    FilledTonalButton(
                        onClick = capture.camera,
                        modifier = Modifier.weight(1f).height(64.dp),
                    ) { signCameraButtonContent() }
                    OutlinedButton(
                        onClick = capture.gallery,
                        modifier = Modifier.height(64.dp),
                    ) { galleryButtonContent() }
                }
                // This hint sits in the same list item as the button row, under it.
                Text(
                    t("\u0627\u0632 \u062a\u0627\u0628\u0644\u0648\u060c \u0645\u0646\u0648\u060c \u0627\u0637\u0644\u0627\u0639\u06cc\u0647 \u06cc\u0627 \u0628\u0644\u06cc\u062a \u0639\u06a9\u0633 \u0628\u06af\u06cc\u0631\u06cc\u062f\u061b \u0647\u0645\u0647\u0654 \u0646\u0648\u0634\u062a\u0647\u200c\u0647\u0627 \u0634\u0645\u0627\u0631\u0647\u200c\u062f\u0627\u0631 \u0631\u0648\u06cc \u0639\u06a9\u0633 \u0648 \u062a\u0631\u062c\u0645\u0647\u200c\u0634\u0627\u0646 \u0632\u06cc\u0631\u0634 \u0645\u06cc\u200c\u0622\u06cc\u062f."),
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The header and the sign rows are emitted only when at least one sign exists.
            if (signs.isNotEmpty()) {
                item { translatedSignsHeader() }
                // The list is capped at ten: with 25 signs, only the first 10 are shown. Keys,
                // content types and the row lambda all use shown, so the item count and the
                // indexes stay in step.
                val shown = signs.take(10)
                items(shown.size, key = ItemKey({ it.id }, shown), contentType = ItemContentType(NoContentType, shown)) { i ->
                    SignItemContent(shown, { s -> openSign(s.id) }, graph, reading)(this, i)
                }
            }
            // Only the header is guarded here; with an empty list, the items call below simply
            // adds zero rows.
            if (conversations.isNotEmpty()) {
                item { previousConversationsHeader() }
            }
            // Unlike signs, every conversation is listed, keyed by its id so rows keep their
            // identity when the list changes.
            items(conversations.size, key = ItemKey({ it.id }, conversations), contentType = ItemContentType(NoContentType, conversations)) { i ->
                ConversationItemContent(conversations, { c -> openConversation(c.id) })(this, i)
            }
        }
    }
}

@Composable private fun translatorTitle() { Text(t("مترجم روزمره")) }

/**
 * The icon is the whole button content, so it carries its own content description.
 */
@Composable private fun readyPhrasesIcon() {
    Icon(Icons.AutoMirrored.Filled.MenuBook, contentDescription = t("جمله‌های آماده"))
}

@Composable
private fun LazyItemScope.tipText() {
    // The secondary color sets this tip apart from the headers and buttons.
    Text(
        t("برای هتل، تاکسی، رستوران، خرید و هر گفتگوی بیرون از نمایشگاه. مثل غرفه کار می‌کند: دکمه را نگه دارید، صحبت کنید و رها کنید."),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable private fun RowScope.signCameraButtonContent() {
    // No description, because the label beside it already names the button.
    Icon(Icons.Default.CameraAlt, contentDescription = null)
    // The leading spaces in the label stand in for a gap after the icon, since no spacer is used.
    Text(t("  ترجمهٔ تابلو و نوشته"), style = MaterialTheme.typography.titleSmall)
}

@Composable private fun RowScope.galleryButtonContent() {
    // Unlike the camera button, this one has no text label, so the icon needs a content
    // description.
    Icon(Icons.Default.PhotoLibrary, contentDescription = t("از گالری"))
}

@Composable private fun LazyItemScope.translatedSignsHeader() {
    Text(
        t("نوشته‌های ترجمه‌شده"),
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable private fun LazyItemScope.previousConversationsHeader() {
    Text(
        t("گفتگوهای قبلی"),
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.titleMedium,
    )
}

/** A translated sign in the list: its photo, what it says, and a spinner while it is being read. */
@Composable
internal fun ColumnScope.SignCardContent(graph: AppGraph, entity: AssetEntity, reading: State<*>) {
    // parseAi may yield null, so every later use of result goes through safe calls.
    val result = parseAi<ReadResult>(entity.aiResult)
    // reading holds the ids of the signs being read right now.
    val busy = (reading.value as? Set<*>)?.contains(entity.id) == true
    // The tag includes the asset id, so each card can be found on its own.
    Row(
        Modifier.fillMaxWidth().padding(12.dp).testTag("sign-${entity.id}"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The thumbnail path is used when present; otherwise the full image path is resolved.
        Thumb(graph.files.resolve(entity.thumbPath ?: entity.path), Modifier.size(64.dp))
        Column(Modifier.weight(1f)) {
            // The title falls back in order. A non-blank summary is used first, then the first
            // item's translation, then the kind label. For example, a blank summary with an empty
            // items list shows the kind label.
            Text(
                result?.summary?.ifBlank { null } ?: result?.items?.firstOrNull()?.translation ?: kindLabel(entity.kind),
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                Dates.dayTime(entity.capturedAt),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // While the sign is being read, a small spinner takes the badge's place.
        if (busy) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else AiBadge(entity.aiStatus)
    }
}

/** An earlier conversation in the list: its title or summary, its date and its AI state. */
@Composable
internal fun ColumnScope.ConversationCardContent(entity: AssetEntity) {
    // orEmpty turns a missing result or summary into an empty string, so the summary line below is
    // skipped.
    val summary = parseAi<ConversationResult>(entity.aiResult)?.summaryFa.orEmpty()
    Row(
        Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(kindIcon(entity.kind), null, tint = MaterialTheme.colorScheme.primary)
        Column(Modifier.weight(1f)) {
            // A blank caption falls back to the kind label, so the title line is never empty.
            Text(entity.caption.ifBlank { kindLabel(entity.kind) }, style = MaterialTheme.typography.titleMedium)
            if (summary.isNotBlank()) {
                Text(summary, style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
            // The duration is appended only for a positive durationMs. A value of 0 leaves just
            // the day and time, while 90000 ms adds a separator and the formatted duration.
            Text(
                Dates.dayTime(entity.capturedAt) + if (entity.durationMs > 0) " · " + Dates.duration(entity.durationMs) else "",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Conversation cards have no reading spinner and always show the AI badge.
        AiBadge(entity.aiStatus)
    }
}
