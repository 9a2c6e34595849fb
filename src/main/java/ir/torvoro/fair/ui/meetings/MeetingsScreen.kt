/*
 * Shows a searchable list of meetings from the repository, marks any meeting being recorded, and
 * offers a button that starts recording a new meeting. MeetingsScreen collects observeMeetings for
 * the current query, plus the recorder's recordingFor and kind flows; a capture counts as a
 * meeting recording only when kind is "meeting". rememberMeetingStart checks microphone permission
 * and that no conversation or recording is open, then creates a meeting and starts the recorder,
 * deleting the meeting if that fails. RecordingBanner polls the recorder position, and MeetingCard
 * with MeetingState draws one row.
 */
package ir.torvoro.fair.ui.meetings

import android.Manifest
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.MeetingRow
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.EmptyHint
import ir.torvoro.fair.ui.components.hasPermissions
import ir.torvoro.fair.ui.components.rememberPermissionRequest
import ir.torvoro.fair.ui.components.toast
import ir.torvoro.fair.util.Dates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MeetingsScreen(graph: AppGraph, openMeeting: (String) -> Unit) {
    // Saved across configuration changes; the query text is also the filter handed to
    // observeMeetings.
    val query = rememberSaveable { mutableStateOf("") }
    val searching = rememberSaveable { mutableStateOf(false) }
    // Off the main thread: make sure the meetings workspace exists and name meetings from their digests.
    LaunchedEffect(Unit) { withContext(Dispatchers.Default) { loadMeetings(graph) } }
    // A new flow is built only when the query text changes. The null initial value lets the list
    // area tell "not loaded yet" apart from an empty result.
    val meetings = remember(query.value) { graph.repo.observeMeetings(query.value) }
        .collectAsStateWithLifecycle(initialValue = null)

    val recordingFor = graph.voiceNotes.recordingFor.collectAsStateWithLifecycle()
    // recordingId is non-null only when a capture is running and its kind is "meeting". A capture
    // of another kind shows no banner or card marker, but it still hides the button, because that
    // check reads recordingFor directly.
    val recordingIsMeeting =
        graph.voiceNotes.kind.collectAsStateWithLifecycle().value == "meeting"
    val recordingId = recordingFor.value?.takeIf { recordingIsMeeting }

    // Returns one lambda that handles the permission request and the start checks, so the button
    // only has to call it.
    val startMeeting = rememberMeetingStart(graph, openMeeting)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(t("جلسه‌ها")) },
                actions = {
                    // Closing the search field clears the query so the full list comes back.
                    IconButton(onClick = { searching.value = !searching.value; if (!searching.value) query.value = "" }) {
                        Icon(Icons.Default.Search, contentDescription = t("جستجو"))
                    }
                },
            )
        },
        floatingActionButton = {
            // Hidden while any capture is running.
            if (recordingFor.value == null) {
                ExtendedFloatingActionButton(
                    text = { Text(t("ضبط جلسهٔ جدید")) },
                    icon = { Icon(Icons.Default.Mic, contentDescription = null) },
                    onClick = startMeeting,
            )
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // Tapping the banner opens the meeting being recorded, not a new one.
            recordingId?.let { id ->
                RecordingBanner(graph, onClick = { openMeeting(id) })
            }

            if (searching.value) {
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                    singleLine = true,
                    placeholder = { Text(t("جستجو")) },
                )
            }

            val list = meetings.value
            if (list == null) {
                // first query still running — stay blank instead of flashing the empty state
            } else if (list.isEmpty()) {
                EmptyHint(
                    icon = Icons.Default.Groups,
                    title = if (query.value.isBlank()) t("هنوز جلسه‌ای ثبت نشده") else t("چیزی پیدا نشد"),
                    body = if (query.value.isBlank())
                        t("«ضبط جلسهٔ جدید» را بزنید و گوشی را وسط میز بگذارید. بعد از پایان ضبط، متن کامل، خلاصه و صورت‌جلسه خودکار نوشته می‌شود و می‌شود آن را برای دیگران فرستاد.")
                    else t("عبارت دیگری را امتحان کنید."),
                )
            } else {
                // The 96 dp bottom padding keeps the last card scrollable above the floating
                // button.
                LazyColumn(
                    contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by booth id keeps each item's state with its meeting when the list is
                    // re-filtered. LazyColumn needs these keys to be unique.
                    items(list, key = { it.booth.id }) { m ->
                        MeetingCard(m, recordingHere = m.booth.id == recordingId) { openMeeting(m.booth.id) }
                    }
                }
            }
        }
    }
}

/**
 * Creates a fresh meeting and starts recording it, asking for the microphone
 * permission first when needed. Refuses while a conversation or another
 * recording is still open.
 */
@Composable
fun rememberMeetingStart(graph: AppGraph, onStarted: (String) -> Unit): () -> Unit {
    val ctx = LocalContext.current
    // The checks run each time the lambda is called and read the current state values. They are
    // not read when the lambda is composed, so a recording started after composition is still
    // refused.
    val startMeeting = remember(graph, ctx, onStarted) {
        {
            // An open conversation is checked before a running recording, so its message wins when
            // both hold.
            if (graph.conversations.state.value != null) {
                ctx.toast(t("اول مکالمهٔ باز را تمام کنید"))
            } else if (graph.voiceNotes.recordingFor.value != null) {
                ctx.toast(t("اول ضبط در حال انجام را تمام کنید"))
            } else {
                // The work runs on graph.scope, so it outlives this composable, and it runs on
                // Main. The meeting is created first so its id can be passed to start.
                graph.scope.launch(Dispatchers.Main) {
                    val meeting = graph.repo.createMeeting()
                    // Any throwable from start goes to onFailure, and onStarted runs only after
                    // start returns normally.
                    runCatching { graph.voiceNotes.start(meeting.id, "meeting") }
                        .onSuccess { onStarted(meeting.id) }
                        .onFailure {
                            // Remove the meeting that was just created.
                            graph.repo.deleteBooth(meeting.id)
                            ctx.toast(t("ضبط ممکن نشد: %s", it.message))
                        }
                }
                // Unit makes both branches end in Unit, so the remembered lambda is () -> Unit
                // rather than yielding the Job from launch.
                Unit
            }
        }
    }
    val permissions = listOf(Manifest.permission.RECORD_AUDIO)
    // When access is granted, startMeeting runs, so the conversation and recording checks still
    // apply after the prompt.
    val start = rememberPermissionRequest(
        permissions,
        onResult = { if (it) startMeeting() else ctx.toast(t("بدون اجازهٔ میکروفون ضبط ممکن نیست")) },
    )
    // If the permission is already held, the start happens at once and the system prompt is
    // skipped.
    return remember(graph, ctx, onStarted, start) {
        { if (hasPermissions(ctx, permissions)) startMeeting() else start() }
    }
}

@Composable
fun RecordingBanner(graph: AppGraph, onClick: () -> Unit) {
    // Starts at 0 until the first poll, so the banner briefly shows zero duration.
    var elapsed by remember { mutableLongStateOf(0L) }
    // The loop refreshes twice a second while the banner is composed. It is cancelled when the
    // banner leaves, for example when recordingId turns null. A position of 65000 ms is shown
    // through Dates.duration(65000).
    LaunchedEffect(Unit) {
        while (true) { elapsed = graph.voiceNotes.positionMs(); delay(500) }
    }
    Surface(
        color = MaterialTheme.colorScheme.errorContainer,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
    ) {
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("●", color = MaterialTheme.colorScheme.error)
            Spacer(Modifier.width(8.dp))
            Text(
                t("در حال ضبط جلسه · %s — برای رفتن به جلسه بزنید", Dates.duration(elapsed)),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
internal fun MeetingCard(row: MeetingRow, recordingHere: Boolean, onClick: () -> Unit) {
    val m = row.booth
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    m.title.ifBlank { t("جلسهٔ بی‌نام") },
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                MeetingState(row, recordingHere)
            }
            // Missing parts are dropped before joining. With recordedMs 800, city "  " and people
            // 0, only the date remains. With recordedMs 90000, city "Tehran" and people 3, you get
            // date · span · Tehran · people label.
            val sub = listOf(
                Dates.dayTime(m.visitedAt),
                row.recordedMs.takeIf { it >= 1000 }?.let { Dates.span(it) },
                m.city.trim().ifBlank { null },
                row.people.takeIf { it > 0 }?.let { t("%s نفر", it) },
            ).filterNotNull().joinToString(" · ")
            Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // A blank summary hides the line. Otherwise it is shown trimmed and cut to three
            // lines.
            if (m.aiSummaryFa.isNotBlank()) {
                Text(m.aiSummaryFa.trim(), modifier = Modifier.padding(top = 6.dp), style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
private fun MeetingState(row: MeetingRow, recordingHere: Boolean) {
    when {
        // The cases are checked in order, so recording beats writing and writing beats failed.
        // Either the live flag or the row's recording count marks a card as recording. A row with
        // none of these shows no label.
        recordingHere || row.recording > 0 ->
            Text("● ${t("در حال ضبط")}", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
        row.writing > 0 -> Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(6.dp))
            Text(t("در حال نوشتن"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
        row.failed > 0 -> Text(t("خلاصه نشد"), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
    }
}
