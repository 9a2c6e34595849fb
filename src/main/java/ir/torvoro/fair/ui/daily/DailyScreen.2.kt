package ir.torvoro.fair.ui.daily

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.sign.rememberSignCapture

/**
 * Home list for the daily section: a conversation button, sign capture buttons, up to ten signs,
 * then every recent conversation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DailyScreen(
    graph: AppGraph,
    openConversation: (String?) -> Unit,
    openPhrasebook: () -> Unit,
    openSign: (String) -> Unit,
) {
    // Both repo flows start from an empty list, so their sections stay hidden until the first
    // emission arrives, and collection pauses while the lifecycle is below started.
    val conversations by graph.repo.observeDailyConversations()
        .collectAsStateWithLifecycle(emptyList())
    val signs by graph.repo.observeDailySigns().collectAsStateWithLifecycle(emptyList())
    val reading by graph.signs.reading.collectAsStateWithLifecycle()
    val conv by graph.conversations.state.collectAsStateWithLifecycle()
    // The camera and gallery handlers come from here and are given openSign.
    val capture = rememberSignCapture(graph, openSign)
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(S.appName) },
            actions = { IconButton(openPhrasebook) { Icon(Icons.Default.MenuBook, S.phrasebook) } },
        )
    }) { pad ->
        LazyColumn(
            contentPadding = PaddingValues(16.dp),
            modifier = Modifier.padding(pad),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Text(S.daily, style = MaterialTheme.typography.headlineSmall)
            }
            item {
                // A null conversation state counts as inactive, so the button shows the start
                // label rather than the resume label.
                val active = conv?.boothId == "daily"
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
                    // weight(1f) gives the camera button all width left over after the gallery
                    // button takes its natural size.
                    FilledTonalButton(
                        onClick = capture.camera,
                        modifier = Modifier.weight(1f).height(64.dp),
                    ) {
                        Icon(Icons.Default.PhotoCamera, null)
                        Text(S.signTranslate, style = MaterialTheme.typography.titleMedium)
                    }
                    OutlinedButton(
                        onClick = capture.gallery,
                        modifier = Modifier.height(64.dp),
                    ) {
                        Icon(Icons.Default.PhotoLibrary, null)
                        Text("  " + S.fromImage)
                    }
                }
                Text(
                    t("\u0627\u0632 \u062a\u0627\u0628\u0644\u0648\u060c \u0645\u0646\u0648\u060c \u0627\u0637\u0644\u0627\u0639\u06cc\u0647 \u06cc\u0627 \u0628\u0644\u06cc\u062a \u0639\u06a9\u0633 \u0628\u06af\u06cc\u0631\u06cc\u062f\u061b \u0647\u0645\u0647\u0654 \u0646\u0648\u0634\u062a\u0647\u200c\u0647\u0627 \u0634\u0645\u0627\u0631\u0647\u200c\u062f\u0627\u0631 \u0631\u0648\u06cc \u0639\u06a9\u0633 \u0648 \u062a\u0631\u062c\u0645\u0647\u200c\u0634\u0627\u0646 \u0632\u06cc\u0631\u0634 \u0645\u06cc\u200c\u0622\u06cc\u062f."),
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The header and rows are skipped when empty, and only the first ten signs are listed.
            if (signs.isNotEmpty()) {
                item { Text(S.signs, style = MaterialTheme.typography.titleMedium) }
                // Keys must be unique across the whole LazyColumn, so a sign id equal to another
                // sign id or to a conversation id makes Compose throw.
                items(signs.take(10), key = { it.id }) { s ->
                    ListItem(
                        overlineContent = s.title?.let { { Text(it) } },
                        headlineContent = { Text(s.textFa, style = MaterialTheme.typography.titleMedium) },
                        supportingContent = {
                            Text(
                                (if (s.textEn.isNotEmpty()) s.textEn + " · " else "") + S.distanceNote,
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
                            )
                        },
                        trailingContent = {
                            Row {
                                // The speaker button appears only when reading has text for this
                                // asset; the re-read button is always shown.
                                reading.forAsset(s.id)?.let { text ->
                                    IconButton(onClick = { graph.signs.readAloud(text) }) {
                                        Icon(Icons.Default.VolumeUp, S.hearReading)
                                    }
                                }
                                IconButton(onClick = { openSign(s.id) }) {
                                    Icon(Icons.Default.PhotoCamera, S.signReread)
                                }
                            }
                        },
                        modifier = Modifier.testTag("sign-${s.id}"),
                    )
                    // Emitted inside each item, so the last sign row also gets a divider.
                    HorizontalDivider()
                }
            }
            // Only the header needs this guard, since items over an empty list emits nothing.
            if (conversations.isNotEmpty()) {
                item {
                    Text(S.recentConversation, style = MaterialTheme.typography.titleMedium)
                }
            }
            items(conversations, key = { it.id }) { c ->
                ConversationStarter(c.titleFa.ifEmpty { c.textFa }, c.textFa) {
                    openConversation(c.id)
                }
            }
        }
    }
}
