/*
 * One meeting: record and stop, the digest in three tabs (summary, minutes, full text), sharing
 * (summary, minutes as PDF or text, transcript, audio), the people present, the recordings (fetch,
 * play, delete, retry AI) and the meeting's other captures, editing its details, deleting it, and
 * the interpreter. The pieces live beside this file; the functions at the bottom are the actions
 * they call.
 */
package ir.torvoro.fair.ui.meetings

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.audio.ConversationController
import ir.torvoro.fair.data.MeetingDigest
import ir.torvoro.fair.data.Minutes
import ir.torvoro.fair.data.asPerson
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.ContactEntity
import ir.torvoro.fair.data.line
import ir.torvoro.fair.data.summaryText
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.AiBadge
import ir.torvoro.fair.ui.components.SectionTitle
import ir.torvoro.fair.ui.components.hasPermissions
import ir.torvoro.fair.ui.components.kindIcon
import ir.torvoro.fair.ui.components.kindLabel
import ir.torvoro.fair.ui.components.rememberPermissionRequest
import ir.torvoro.fair.ui.components.toast
import ir.torvoro.fair.ui.media.AudioBar
import ir.torvoro.fair.ui.media.ScreenPlayer
import ir.torvoro.fair.ui.media.rememberScreenPlayer
import ir.torvoro.fair.util.Dates
import ir.torvoro.fair.work.AiWorker
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ir.torvoro.fair.ui.meetings.MeetingScreenSlots as C

/**
 * Builds the whole meeting screen from four repository flows keyed on meetingId (booth, assets,
 * turns, contacts) and from app-wide recorder and conversation state. The digest, minutes, title,
 * audio list and AI flags are all recomputed from those values on each composition. Menus and
 * dialogs are driven by local flags that the buttons set and the dialogs clear, and the work
 * itself is handed to the action builders and helper functions below.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun MeetingScreen(
    graph: AppGraph,
    meetingId: String,
    onBack: () -> Unit,
    onCamera: () -> Unit,
    onConversation: (String?) -> Unit,
    onAsset: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each flow is remembered per meetingId so recomposition does not start a new collection. The
    // booth starts as null until its first emission, which is why so much below is guarded by m !=
    // null.
    val meeting = remember(meetingId) { graph.repo.observeBooth(meetingId) }.collectAsStateWithLifecycle(initialValue = null)
    val assets = remember(meetingId) { graph.repo.observeAssets(meetingId) }.collectAsStateWithLifecycle(initialValue = emptyList())
    val turns = remember(meetingId) { graph.repo.observeTurnsForBooth(meetingId) }.collectAsStateWithLifecycle(initialValue = emptyList())
    val contacts by remember(meetingId) { graph.repo.observeContacts(meetingId) }.collectAsStateWithLifecycle(initialValue = emptyList())
    // The recorder and conversation states belong to the whole app, not this meeting, so they can
    // report a capture or conversation running for another booth.
    val voiceFor = graph.voiceNotes.recordingFor.collectAsStateWithLifecycle()
    val kind by graph.voiceNotes.kind.collectAsStateWithLifecycle()
    val active = graph.conversations.state.collectAsStateWithLifecycle()
    val m = meeting.value
    // Both checks are needed: recordingFor can hold this id while the recorder runs another kind
    // for the same booth, and that capture must not show here as the meeting recording.
    val recordingHere = voiceFor.value == meetingId && kind == "meeting"

    // The digest is rebuilt only when the asset or turn lists change. The State holders themselves
    // are passed in, while their values serve as the keys.
    val digest = remember(assets.value, turns.value) { readMeetingDigest(assets, turns) }
    val recordings = assets.value.filter { it.kind == "meeting" }
    val others = assets.value.filter { it.kind != "meeting" }
    // The earliest capture among the recordings, else the booth's visit time, else 0. For example,
    // recordings captured at 500 and 1000 give 500.
    val startedAt = recordings.minOfOrNull { it.capturedAt } ?: m?.visitedAt ?: 0L
    // Sums every recording's stored length, including one still in progress.
    val durationMs = recordings.sumOf { it.durationMs }
    // Stays null until the booth has loaded, and the minutes tab then shows the pending state
    // instead.
    val minutes = remember(m, digest, contacts, startedAt, durationMs) {
        m?.let { Minutes.of(it, digest, contacts.map { c -> c.asPerson() }, startedAt, durationMs) }
    }
    // A blank booth title falls through to the digest's title, and a blank digest title falls
    // through to the translated default.
    val title = m?.title?.ifBlank { null } ?: digest.title.ifBlank { t("جلسه") }
    // Only finished recordings whose files exist on this device are offered for sharing. A
    // recording not yet fetched is left out, and the audio menu entry is disabled when none
    // remain.
    val audio = recordings.filter { it.finishedAt > 0 }.map { graph.files.resolve(it.path) }.filter { it.exists() }
    // Names the recordings heard that are not among the people yet.
    val heard = digest.participants.filter { p -> contacts.none { c -> c.name.isNotBlank() && p.contains(c.name.trim()) } }
    // True while any recording waits for or is in AI processing; it drives the spinner in the
    // pending state.
    val writing = recordings.any { it.aiStatus == "queued" || it.aiStatus == "processing" }
    val failed = recordings.filter { it.aiStatus == "failed" }
    // Marks recordings that finished AI without error yet yielded no transcript, which shows the
    // nothing-heard item; it stays false while this meeting is being recorded.
    val silent = recordings.isNotEmpty() && !writing && failed.isEmpty() && digest.transcript.isBlank() && !recordingHere

    val mic = listOf(Manifest.permission.RECORD_AUDIO)
    // On grant, the toggle is rebuilt with an empty askMic and recordingHere false, and it reads
    // meeting.value when the result arrives rather than the m captured at composition. On denial,
    // only a toast is shown.
    val askMic = rememberPermissionRequest(mic) { granted ->
        if (granted) ToggleRecordingAction(context, mic, {}, false, graph, active, voiceFor, meeting.value)()
        else context.toast(t("بدون اجازهٔ میکروفون ضبط ممکن نیست"))
    }
    // Rebuilt on every composition so it always carries the current recording and conversation
    // state.
    val toggle = ToggleRecordingAction(context, mic, askMic, recordingHere, graph, active, voiceFor, m)
    val elapsed = remember { mutableLongStateOf(0L) }
    // Because the effect sits inside the if, it starts when recording here begins and is cancelled
    // once recordingHere turns false. The Unit key keeps it from restarting while the recording
    // continues.
    if (recordingHere) LaunchedEffect(Unit) { trackRecordPosition(graph, elapsed) }

    val player = rememberScreenPlayer()
    // Only the selected tab survives configuration changes; the menu and dialog flags below use
    // plain remember and reset.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    var shareMenu by remember { mutableStateOf(false) }
    var moreMenu by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf(false) }
    // The recording waiting for delete confirmation; a non-null value shows the dialog at the
    // bottom.
    var deleting by remember { mutableStateOf<AssetEntity?>(null) }
    // Kept as a MutableState rather than a delegated var so that CreateContactAction and
    // PersonDialog can both set and clear it.
    val editingPerson = remember { mutableStateOf<ContactEntity?>(null) }
    // Remembered per scope, graph and context so the same instances reach every row across
    // recompositions.
    val retry = remember(scope, graph, context) { RetryAction(scope, graph, context) }
    val retryAll = remember(scope, graph, context) { RetryAllAction(scope, graph, context) }
    // Section shares use the screen title as subject and put the section heading on the first line
    // above its body.
    val shareSection: (String, String) -> Unit = { head, body -> shareText(context, title, "$head\n$body") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = onBack, content = C.backIcon) },
                actions = {
                    Box {
                        IconButton(onClick = { shareMenu = true }, content = C.shareIcon)
                        // Every menu item closes the menu before running its action.
                        DropdownMenu(expanded = shareMenu, onDismissRequest = { shareMenu = false }) {
                            DropdownMenuItem(text = C.shareSummaryMenuText, leadingIcon = C.shareSummaryMenuIcon,
                                onClick = { shareMenu = false; ShareSummaryFromMenuAction(context, title, digest, m, startedAt)() })
                            DropdownMenuItem(text = C.sharePdfMenuText, leadingIcon = C.sharePdfMenuIcon,
                                onClick = { shareMenu = false; SharePdfFromMenuAction(graph, context, minutes, title)() })
                            DropdownMenuItem(text = C.shareMinutesMenuText, leadingIcon = C.shareMinutesMenuIcon,
                                onClick = { shareMenu = false; ShareMinutesTextAction(context, title, minutes)() })
                            // Disabled while there is no transcript. The summary, PDF and minutes
                            // entries stay enabled even before the booth or minutes exist.
                            DropdownMenuItem(text = C.shareTranscriptMenuText, leadingIcon = C.shareTranscriptMenuIcon,
                                enabled = digest.transcript.isNotBlank(),
                                onClick = { shareMenu = false; ShareTranscriptAction(context, title, digest)() })
                            // Enabled only when at least one finished recording file is present
                            // locally.
                            DropdownMenuItem(text = C.shareAudioMenuText, leadingIcon = C.shareAudioMenuIcon,
                                enabled = audio.isNotEmpty(),
                                onClick = { shareMenu = false; ShareAudioAction(context, audio, title)() })
                        }
                    }
                    Box {
                        IconButton(onClick = { moreMenu = true }, content = C.moreIcon)
                        DropdownMenu(expanded = moreMenu, onDismissRequest = { moreMenu = false }) {
                            DropdownMenuItem(text = C.editDetailsMenuText, leadingIcon = C.editDetailsMenuIcon,
                                onClick = { moreMenu = false; editing = true })
                            DropdownMenuItem(text = C.deleteMeetingMenuText, leadingIcon = C.deleteMeetingMenuIcon,
                                onClick = { moreMenu = false; confirmDelete = true })
                        }
                    }
                },
            )
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Sits first in the list so starting and stopping stays at the top of the screen.
            item { RecordToggle(recordingHere, elapsed.longValue, toggle, C.recordAgainLabel) }
            item {
                // Scrolls sideways because up to four buttons may not fit one line. The summary
                // and interpreter buttons need the loaded booth, while the PDF and camera buttons
                // are always shown.
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (m != null) OutlinedButton(onClick = ShareSummaryAction(context, title, digest, m, startedAt), content = C.shareSummaryButton)
                    OutlinedButton(onClick = SharePdfAction(graph, context, minutes, title), content = C.minutesPdfButton)
                    if (m != null) IconButton(onClick = InterpreterAction(context, onConversation, m, active, voiceFor), content = C.interpreterIcon)
                    OutlinedButton(onClick = onCamera, content = C.cameraButton)
                }
            }
            item {
                // Tab indices 0, 1 and 2 must match the when(tab) below, where the else branch
                // serves index 2.
                PrimaryTabRow(selectedTabIndex = tab) {
                    Tab(selected = tab == 0, onClick = { tab = 0 }, text = C.summaryTabText, icon = C.summaryTabIcon)
                    Tab(selected = tab == 1, onClick = { tab = 1 }, text = C.minutesTabText, icon = C.minutesTabIcon)
                    Tab(selected = tab == 2, onClick = { tab = 2 }, text = C.transcriptTabText, icon = C.transcriptTabIcon)
                }
            }
            // What the tab shows while there is nothing written yet.
            val pendingState: LazyListScope.() -> Unit = {
                when {
                    // Order sets the precedence: any recording still being written wins over
                    // failures, and failures win over the silent case. When none holds, the tab
                    // stays empty.
                    writing -> item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                            Spacer(Modifier.width(6.dp))
                            Text(t("در حال نوشتن"), color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    failed.isNotEmpty() -> item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(t("خلاصه نشد"), Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
                            // Queues every failed recording again, not only the one shown in a
                            // row.
                            TextButton(onClick = { failed.forEach(retryAll) }, content = C.retryButtonText)
                        }
                    }
                    silent -> item(content = C.nothingHeardItem)
                }
            }
            when (tab) {
                // Each digestSection skips itself when empty, so a digest with only a summary
                // shows just that block. Decisions and actions are numbered, the other sections
                // bulleted.
                0 -> if (digest.isEmpty) pendingState() else {
                    digestSection(t("خلاصه"), digest.summary, emptyList(), false, shareSection)
                    digestSection(t("نکات مهم"), "", digest.keyPoints, false, shareSection)
                    digestSection(t("تصمیم\u200cها"), "", digest.decisions, true, shareSection)
                    digestSection(t("اقدام\u200cها"), "", digest.actions.map { it.line() }, true, shareSection)
                    digestSection(t("موارد باز"), "", digest.openQuestions, false, shareSection)
                }
                // The minutes also need the booth, because Minutes.of is only called once m is
                // loaded.
                1 -> if (digest.isEmpty || minutes == null) pendingState() else {
                    item {
                        Column {
                            Text(minutes.heading, style = MaterialTheme.typography.titleLarge)
                            Text(minutes.title, style = MaterialTheme.typography.titleMedium)
                            // Each metadata pair is shown as "key: value" beneath the heading and
                            // title.
                            minutes.meta.forEach { (k, v) -> Text("$k: $v", style = MaterialTheme.typography.bodySmall) }
                        }
                    }
                    minutes.sections.forEach { s -> digestSection(s.title, s.text, s.items, s.numbered, shareSection) }
                }
                else -> if (digest.transcript.isBlank()) pendingState() else item {
                    Column {
                        Row {
                            Spacer(Modifier.weight(1f))
                            // The spacer pushes the copy button to the row's end; copying uses the
                            // screen title as the clip label.
                            TextButton(onClick = { copyText(context, title, digest.transcript) }, content = C.copyTranscriptButton)
                        }
                        Text(digest.transcript, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            item {
                SectionTitle(t("حاضران")) {
                    // Adding a person runs CreateContactAction in the screen's scope and is
                    // offered only once the booth has loaded.
                    if (m != null) IconButton(onClick = { scope.launch(block = CreateContactAction(graph, m, editingPerson)) }, content = C.addPersonIcon)
                }
            }
            // Keyed by contact id so item state follows the contact when the list reorders. The
            // contact line joins only the non-blank mobile, WeChat and email values, is forced
            // left-to-right so numbers and addresses read correctly, and is dropped when all three
            // are blank.
            items(contacts, key = { it.id }) { c ->
                ListItem(
                    headlineContent = { Text(c.asPerson()) },
                    supportingContent = listOf(c.mobile, c.wechat, c.email).filter { it.isNotBlank() }.joinToString(" · ")
                        .takeIf { it.isNotBlank() }?.let { line -> { Text(line, style = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr)) } },
                    leadingContent = C.personIcon,
                    modifier = Modifier.clickable { editingPerson.value = c },
                )
            }
            // One chip per heard name not yet saved; tapping saves that name as a person through
            // SaveHeardPersonAction.
            if (m != null && heard.isNotEmpty()) item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    heard.forEach { h ->
                        AssistChip(
                            onClick = { scope.launch(block = SaveHeardPersonAction(graph, m, h)) },
                            label = { Text(h) },
                            leadingIcon = C.addHeardPersonIcon,
                        )
                    }
                }
            }

            // The heading appears only when there is at least one recording, so the list has no
            // empty section.
            if (recordings.isNotEmpty()) item { SectionTitle(kindLabel("meeting")) }
            // A row counts as live only while this meeting is being recorded and its own
            // finishedAt is still 0, meaning the recording in progress.
            items(recordings, key = { it.id }) { a ->
                RecordingRow(graph, a, player, live = recordingHere && a.finishedAt == 0L, onRetry = retry, onDelete = { deleting = a })
            }
            // Conversation captures open the conversation screen with their id, and every other
            // kind opens the asset screen.
            items(others, key = { it.id }) { a ->
                ListItem(
                    headlineContent = { Text(kindLabel(a.kind)) },
                    supportingContent = { Text(Dates.dayTime(a.capturedAt)) },
                    leadingContent = { Icon(kindIcon(a.kind), null) },
                    trailingContent = { AiBadge(a.aiStatus) },
                    modifier = Modifier.clickable { if (a.kind == "conversation") onConversation(a.id) else onAsset(a.id) },
                )
            }
            item(content = C.bottomSpaceItem)
        }
    }

    // Shown only with a loaded booth. Confirming passes leaveMeeting whether this meeting is
    // recording, together with onBack.
    if (confirmDelete && m != null) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; scope.launch { leaveMeeting(recordingHere, graph, m, onBack) } }, content = C.deleteMeetingConfirmButton)
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = C.deleteMeetingCancelButton) },
            title = C.deleteMeetingTitle,
            text = C.deleteMeetingMessage,
        )
    }
    // Clearing deleting before launching closes the dialog at once, while the deletion runs in the
    // screen's scope.
    deleting?.let { a ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            confirmButton = {
                TextButton(onClick = { deleting = null; scope.launch(block = DeleteAssetAction(graph, a)) }, content = C.deleteRecordingConfirmButton)
            },
            dismissButton = { TextButton(onClick = { deleting = null }, content = C.deleteRecordingCancelButton) },
            title = C.deleteRecordingTitle,
            text = C.deleteRecordingMessage,
        )
    }
    // Because the field states are remembered inside this if, they leave composition when the
    // dialog closes and are refilled from m when it reopens. Saving is launched on graph.scope, so
    // it outlives this screen.
    if (editing && m != null) {
        var name by remember { mutableStateOf(m.title) }
        var place by remember { mutableStateOf(m.city) }
        var notes by remember { mutableStateOf(m.notes) }
        // The dialog text scrolls so that the three-line notes field stays reachable on small
        // screens.
        AlertDialog(
            onDismissRequest = { editing = false },
            confirmButton = {
                TextButton(onClick = { editing = false; graph.scope.launch { saveBoothDetails(graph, m, name, place, notes) } }, content = C.saveDetailsButton)
            },
            dismissButton = { TextButton(onClick = { editing = false }, content = C.cancelDetailsButton) },
            title = C.detailsTitle,
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Title and place are single-line fields, while notes grow to at least three
                    // lines.
                    OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = C.meetingTitleLabel, singleLine = true)
                    OutlinedTextField(place, { place = it }, Modifier.fillMaxWidth(), label = C.placeLabel, singleLine = true)
                    OutlinedTextField(notes, { notes = it }, Modifier.fillMaxWidth(), label = C.notesLabel, minLines = 3)
                }
            },
        )
    }
    // saved is true only when the contact already appears in the observed list. A person still
    // being created therefore gets no delete button.
    editingPerson.value?.let { original ->
        PersonDialog(graph, original, saved = contacts.any { it.id == original.id }, editingPerson)
    }
}

/** A titled block of the digest or minutes, with its own share button; nothing when empty. */
private fun LazyListScope.digestSection(
    title: String,
    text: String,
    lines: List<String>,
    numbered: Boolean,
    share: (String, String) -> Unit,
) {
    // Emits no list item at all when both the text and the lines are empty.
    if (text.isBlank() && lines.isEmpty()) return
    // The trimmed text comes first if it is non-blank, then one line per item. For example, text
    // "Hi" with lines ["a","b"] gives "Hi\n1. a\n2. b" when numbered, or "Hi\n• a\n• b" otherwise.
    val body = (listOf(text.trim()).filter { it.isNotBlank() } +
        lines.mapIndexed { i, l -> if (numbered) "${i + 1}. $l" else "• $l" }).joinToString("\n")
    item {
        Column {
            // The share button sends the same body that is displayed, under the section title.
            SectionTitle(title) { IconButton(onClick = { share(title, body) }, content = C.shareSectionIcon) }
            Text(body, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** One recording: its time and length, its AI state, playback (fetched first when missing), retry and delete. */
@Composable
private fun RecordingRow(
    graph: AppGraph,
    a: AssetEntity,
    player: ScreenPlayer,
    live: Boolean,
    onRetry: (AssetEntity) -> Unit,
    onDelete: () -> Unit,
) {
    // Uses its own scope, so a fetch is tied to this row's time in composition.
    val scope = rememberCoroutineScope()
    // The file is resolved once per path; its existence is tracked separately below.
    val file = remember(a.path) { graph.files.resolve(a.path) }
    // Re-checked when the id or finishedAt changes, so a recording that just finished picks up its
    // file. fetchRecording updates it after a download.
    val here = remember(a.id, a.finishedAt) { mutableStateOf(file.exists()) }
    // Set before the fetch is launched so the progress bar replaces the button at once;
    // fetchRecording receives it to reset.
    val fetching = remember(a.id) { mutableStateOf(false) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The length is appended only from one second up. For example, 800 ms shows only
                // the time, while 65000 ms shows the time, a dot and the span.
                Text(
                    listOfNotNull(Dates.dayTime(a.capturedAt), a.durationMs.takeIf { it >= 1000 }?.let { Dates.span(it) }).joinToString(" · "),
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                AiBadge(a.aiStatus)
                // A live recording cannot be deleted from its row.
                if (!live) IconButton(onClick = onDelete, content = C.deleteRecordingIcon)
            }
            when {
                // A recording in progress shows no player, fetch button or progress bar.
                live -> Unit
                here.value -> AudioBar(player, file, a.durationMs)
                fetching.value -> LinearProgressIndicator(Modifier.fillMaxWidth().padding(vertical = 8.dp))
                else -> TextButton(
                    onClick = { fetching.value = true; scope.launch { fetchRecording(graph, a, here, fetching) } },
                    content = C.fetchAudioButtonText,
                )
            }
            // Shows the stored error, or nothing when it is null, beside a retry button for this
            // one recording.
            if (a.aiStatus == "failed") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(a.aiError.orEmpty(), Modifier.weight(1f), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = { onRetry(a) }, content = C.retryButtonText)
                }
            }
        }
    }
}

/** Edit one person of the meeting; saving a person the AI found confirms them. */
@Composable
private fun PersonDialog(graph: AppGraph, original: ContactEntity, saved: Boolean, editing: MutableState<ContactEntity?>) {
    // Keyed on the contact id, so opening another person discards edits, while recomposition for
    // the same person keeps them. Confirming copies c before launching, so later edits cannot leak
    // into the save. A contact whose source is "manual" is saved as edited, and any other is saved
    // as verified. Both run on graph.scope after the dialog has closed.
    var c by remember(original.id) { mutableStateOf(original) }
    AlertDialog(
        onDismissRequest = { editing.value = null },
        confirmButton = {
            TextButton(onClick = {
                editing.value = null
                val edited = c
                graph.scope.launch { if (edited.source == "manual") saveEditedContact(graph, edited) else saveVerifiedContact(graph, edited) }
            }, content = C.savePersonButton)
        },
        dismissButton = {
            Row {
                // Deleting saves a copy of the original with deleted set, so any unsaved edits in
                // the fields are dropped.
                if (saved) TextButton(onClick = {
                    editing.value = null
                    graph.scope.launch { graph.repo.saveContact(original.copy(deleted = true)) }
                }, content = C.deletePersonButton)
                TextButton(onClick = { editing.value = null }, content = C.cancelPersonButton)
            }
        },
        title = C.personTitle,
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(c.name, { c = c.copy(name = it) }, Modifier.fillMaxWidth(), label = C.nameLabel, singleLine = true)
                OutlinedTextField(c.nameLatin, { c = c.copy(nameLatin = it) }, Modifier.fillMaxWidth(), label = C.latinNameLabel, singleLine = true)
                OutlinedTextField(c.title, { c = c.copy(title = it) }, Modifier.fillMaxWidth(), label = C.roleLabel, singleLine = true)
                OutlinedTextField(c.mobile, { c = c.copy(mobile = it) }, Modifier.fillMaxWidth(), label = C.mobileLabel, singleLine = true)
                OutlinedTextField(c.wechat, { c = c.copy(wechat = it) }, Modifier.fillMaxWidth(), label = C.weChatLabel, singleLine = true)
                OutlinedTextField(c.email, { c = c.copy(email = it) }, Modifier.fillMaxWidth(), label = C.emailLabel, singleLine = true)
            }
        },
    )
}

/** A heard name such as "name / latin (title)" (the form of [asPerson]) filled into this contact. */
internal fun ContactEntity.personFrom(heard: String): ContactEntity {
    // Reverses the asPerson form. "Sara / Sara K (CEO)" gives name "Sara", nameLatin "Sara K" and
    // title "CEO", while plain "Ali" gives name "Ali" and empty nameLatin and title. Any fields
    // the text does not cover keep the receiver's values.
    val s = heard.trim()
    val title = if (s.endsWith(")") && s.contains('(')) s.substringAfterLast('(').removeSuffix(")").trim() else ""
    val names = (if (title.isNotEmpty()) s.substringBeforeLast('(') else s).split(" / ").map { it.trim() }
    return copy(name = names.first(), nameLatin = names.getOrNull(1).orEmpty(), title = title)
}

/** While recording here, the time so far and the stop button; otherwise the start button, labelled [start]. */
@Composable
internal fun RecordToggle(recordingHere: Boolean, elapsedMs: Long, toggle: () -> Unit, start: @Composable RowScope.() -> Unit) {
    // While recording, the elapsed time is shown in the error colour beside an error-coloured stop
    // button; otherwise the tonal start button appears.
    if (recordingHere) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("● " + Dates.duration(elapsedMs), Modifier.weight(1f),
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium)
            Button(onClick = toggle, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                content = C.stopRecordingButton)
        }
    } else {
        FilledTonalButton(onClick = toggle) {
            Icon(Icons.Default.Mic, null)
            Spacer(Modifier.width(6.dp))
            start()
        }
    }
}

/**
 * Starts or stops this meeting's recording (or a booth's capture of [kind]): stops it when it runs
 * here; otherwise asks for the microphone, and refuses while a conversation or another capture holds it.
 */
internal fun toggleRecording(
    context: Context,
    mic: List<String>,
    askMic: () -> Unit,
    recordingHere: Boolean,
    graph: AppGraph,
    active: State<ConversationController.Active?>,
    voiceFor: State<String?>,
    meeting: BoothEntity?,
    kind: String = "meeting",
) {
    // Checks run in order. A capture running here is stopped before anything else, so stopping
    // never needs the microphone permission. A missing booth does nothing. Permission is asked
    // before any conflict check, then an open conversation blocks the start, then a capture
    // running elsewhere. The start runs on the main dispatcher, and its failure becomes a toast
    // with the exception's message.
    when {
        recordingHere -> graph.scope.launch { graph.voiceNotes.stop() }
        meeting == null -> Unit
        !hasPermissions(context, mic) -> askMic()
        active.value != null -> context.toast(t("اول مکالمهٔ باز را تمام کنید"))
        voiceFor.value != null -> context.toast(t("اول ضبط در حال انجام را تمام کنید"))
        else -> graph.scope.launch(Dispatchers.Main) {
            runCatching { graph.voiceNotes.start(meeting.id, kind) }
                .onFailure { context.toast(t("ضبط ممکن نشد: %s", it.message)) }
        }
    }
}

/**
 * Opens the interpreter for this meeting: refused while a recording runs or a conversation of
 * another booth is open; the conversation already open here is resumed, else a new one starts.
 */
internal fun interpreter(
    context: Context,
    navigate: (String?) -> Unit,
    m: BoothEntity,
    conv: State<ConversationController.Active?>,
    voice: State<String?>,
) {
    // A running capture blocks the interpreter first. A conversation open for this booth resumes
    // with its assetId, and no open conversation navigates with null so a new one starts.
    val open = conv.value
    when {
        voice.value != null -> context.toast(t("اول ضبط در حال انجام را تمام کنید"))
        open != null && open.boothId != m.id -> context.toast(t("اول مکالمهٔ باز را تمام کنید"))
        else -> navigate(open?.assetId)
    }
}

/** Queues the asset for AI again and wakes the worker. */
internal fun retry(scope: CoroutineScope, graph: AppGraph, context: Context, asset: AssetEntity) {
    // The asset is queued again before the worker is enqueued, both in the same coroutine.
    scope.launch {
        graph.repo.queueAi(asset.id)
        AiWorker.enqueue(context)
    }
}

/**
 * Each share helper quietly does nothing when its input is missing: no booth, a blank transcript,
 * null minutes or no audio files.
 */
internal fun shareSummary(context: Context, title: String, digest: MeetingDigest, meeting: BoothEntity?, startedAt: Long) {
    meeting ?: return
    shareText(context, title, digest.summaryText(meeting, startedAt))
}

internal fun shareTranscript(context: Context, title: String, digest: MeetingDigest) {
    if (digest.transcript.isNotBlank()) shareText(context, title, digest.transcript)
}

internal fun shareMinutesText(context: Context, title: String, minutes: Minutes?) {
    minutes?.let { shareText(context, title, it.asText()) }
}

/** Writes the minutes PDF off the main thread, then hands it to the share sheet. */
internal fun shareMinutesPdf(graph: AppGraph, context: Context, minutes: Minutes?, title: String) {
    minutes ?: return
    // Writing runs on the IO dispatcher, while sharing and toasts stay on main. A failure with no
    // message is reported by its exception class name.
    graph.scope.launch(Dispatchers.Main) {
        runCatching { withContext(Dispatchers.IO) { writeSharedMinutesPdf(context, minutes, title) } }
            .onSuccess { shareFiles(context, listOf(it), "application/pdf", title) }
            .onFailure { context.toast(it.message ?: it.javaClass.simpleName) }
    }
}

internal fun shareAudio(context: Context, audio: List<File>, title: String) {
    // Every file is sent with the AAC MIME type, whichever recordings were passed.
    if (audio.isNotEmpty()) shareFiles(context, audio, "audio/aac", title)
}

private fun shareText(context: Context, subject: String, text: String) {
    // Sends plain text with the title as subject, through a chooser that also uses the title.
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, subject))
}

/** Shares files through the app's FileProvider (authority "<package>.files"). */
private fun shareFiles(context: Context, files: List<File>, mime: String, subject: String) {
    // Content URIs come from the FileProvider authority built from the package name. One file uses
    // ACTION_SEND with a single stream, and several use ACTION_SEND_MULTIPLE with a list. The
    // read-grant flag lets the receiving app open the URIs.
    val uris = files.map { FileProvider.getUriForFile(context, "${context.packageName}.files", it) }
    val send = if (uris.size == 1) {
        Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
    } else {
        Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList<Uri>(uris))
    }
        .setType(mime)
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, subject))
}

private fun copyText(context: Context, label: String, text: String) {
    // When the clipboard service is unavailable, nothing is copied and no error is shown.
    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(label, text))
}
