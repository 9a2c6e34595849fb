/*
 * Shows one conversation, either live or for review, chosen once per assetId. The live view starts
 * or joins the graph.conversations session after microphone permission is granted. It keeps that
 * session's asset id in sessionId and lists the asset's turns from the repository. Hands-free
 * listening follows the setting; otherwise two hold-to-talk buttons start and end turns on the app
 * scope. Leaving while a session runs asks whether to finish it on graph.scope or keep it running.
 * The review view reads the saved asset and its turns into three tabs, and both views show the
 * turn held in their big state in BigTurnDialog.
 */
package ir.torvoro.fair.ui.conversation

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.audio.ConversationController
import ir.torvoro.fair.data.ConversationResult
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.parseAi
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.sign.rememberSignCapture
import ir.torvoro.fair.ui.components.AiBadge
import ir.torvoro.fair.ui.components.BigTextDialog
import ir.torvoro.fair.ui.components.KeepScreenOn
import ir.torvoro.fair.ui.components.TheirWords
import ir.torvoro.fair.ui.components.hasPermissions
import ir.torvoro.fair.ui.components.langLabel
import ir.torvoro.fair.ui.components.rememberPermissionRequest
import ir.torvoro.fair.ui.components.toast
import ir.torvoro.fair.ui.media.rememberScreenPlayer
import ir.torvoro.fair.util.Dates
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * A conversation of a booth, a meeting or the "daily" interpreter. With no [assetId], or the id of
 * the session running now, it is the live interpreter (started or resumed here); any other id is a
 * saved conversation shown for review.
 */
@Composable
fun ConversationScreen(
    graph: AppGraph,
    boothId: String,
    assetId: String?,
    onBack: () -> Unit,
    onCamera: () -> Unit,
    onPhrasebook: () -> Unit,
    onSign: (String) -> Unit,
) {
    // Decided once for this screen, so ending the session while it is open does not swap the UI.
    val live = remember(assetId) { assetId == null || assetId == graph.conversations.state.value?.assetId }
    // live is always true when assetId is null, so the second condition only narrows the type; a
    // null id never falls through to showing nothing.
    if (live) LiveConversation(graph, boothId, onBack, onCamera, onPhrasebook, onSign)
    else if (assetId != null) ReviewConversation(graph, boothId, assetId, onBack)
}

/**
 * Drives the running session. It collects the controller's state, ear and level flows plus the
 * booth and the settings, and shows the turns of sessionId once that is known.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LiveConversation(
    graph: AppGraph,
    boothId: String,
    onBack: () -> Unit,
    onCamera: () -> Unit,
    onPhrasebook: () -> Unit,
    onSign: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val controller = graph.conversations
    // Null until the settings load; until then the defaults below apply ("zh", "fa", hands-free
    // off).
    val settings = graph.settings.flow.collectAsStateWithLifecycle(initialValue = null).value
    val active by controller.state.collectAsStateWithLifecycle()
    val ear by controller.ear.collectAsStateWithLifecycle()
    val level by controller.level.collectAsStateWithLifecycle()
    val booth by remember(boothId) { graph.repo.observeBooth(boothId) }.collectAsStateWithLifecycle(initialValue = null)
    // The session's asset: known at once when resuming, else set when start() returns.
    var sessionId by rememberSaveable { mutableStateOf(controller.state.value?.takeIf { it.boothId == boothId }?.assetId) }
    // Re-subscribes when sessionId changes. Before any session the list is empty, which shows the
    // intro.
    val turns by remember(sessionId) { sessionId?.let { graph.repo.observeTurns(it) } ?: flowOf(emptyList()) }
        .collectAsStateWithLifecycle(initialValue = emptyList())

    val theirLang = settings?.theirLang ?: "zh"
    val words = remember(theirLang) { TheirWords(theirLang) }
    val myWords = remember(settings?.myLang) { TheirWords(settings?.myLang ?: "fa") }
    // A blank booth title counts as none and falls back to the other language's label.
    val otherSide = booth?.title?.ifBlank { null } ?: langLabel(theirLang)
    val player = rememberScreenPlayer()
    val big = remember { mutableStateOf<TurnEntity?>(null) }
    // Runs on this screen's scope, so reading aloud is cancelled when the screen leaves
    // composition.
    val speak: (TurnEntity) -> Unit = remember(scope, graph, context) { { turn -> scope.launch { speakTurn(graph, turn, context) } } }
    val capture = rememberSignCapture(graph, onSign)
    var leaving by remember { mutableStateOf(false) }
    var typing by remember { mutableStateOf(false) }

    // Start (or join) the session once the microphone may be used: start() already runs the
    // microphone service. A meeting or voice note holding the microphone, or a session of
    // another booth, is refused instead of being silently joined.
    val mic = listOf(Manifest.permission.RECORD_AUDIO)
    // begin is remembered only on graph and boothId, so it calls back() through this state to
    // reach the latest onBack.
    val back by rememberUpdatedState(onBack)
    // The checks run in order: a voice note being recorded wins over another booth's session. With
    // neither, or with this booth's own session, start() is called and its result becomes
    // sessionId. Each refusal and each failure shows a toast and leaves the screen.
    val begin: () -> Unit = remember(graph, boothId) {
        {
            scope.launch {
                val running = controller.state.value
                when {
                    graph.voiceNotes.recordingFor.value != null -> { context.toast(t("اول ضبط در حال انجام را تمام کنید")); back() }
                    running != null && running.boothId != boothId -> { context.toast(t("اول مکالمهٔ باز را تمام کنید")); back() }
                    else -> runCatching { controller.start(boothId) }
                        .onSuccess { sessionId = it }
                        .onFailure { context.toast(t("ضبط ممکن نشد: %s", it.message)); back() }
                }
            }
            // Makes the inner lambda return Unit rather than the Job from launch.
            Unit
        }
    }
    // A denied request leaves the screen after a toast.
    val askMic = rememberPermissionRequest(mic) { granted ->
        if (granted) begin() else { context.toast(t("بدون اجازهٔ میکروفون ضبط ممکن نیست")); back() }
    }
    // Runs only when no session is known. Resuming, with sessionId set (also after recreation),
    // skips both start and the permission request.
    LaunchedEffect(Unit) {
        if (sessionId == null) { if (hasPermissions(context, mic)) begin() else askMic() }
    }

    // Hands-free listening follows the setting while the screen is started; it stops whenever
    // the screen stops or leaves.
    val handsFree = settings?.handsFree == true
    // Any running session of the controller counts, not only this booth's.
    val running = active != null
    StopListeningOnDispose(controller)
    // Re-runs on start and whenever the setting or running changes, so flipping the switch applies
    // at once; with no session nothing is set.
    LifecycleStartEffect(handsFree, running) {
        if (running) controller.setListening(handsFree)
        onStopOrDispose { }
    }
    KeepScreenOn()

    // Ending saves the recording and queues the AI; it runs on the app scope so it outlives the screen.
    val finish: () -> Unit = remember(graph) { { graph.scope.launch { stopConversation(controller) }; back() } }
    // Back opens the leave dialog only while a session runs; otherwise system back works as usual.
    BackHandler(enabled = running) { leaving = true }

    val listState = rememberLazyListState()
    // Keyed on the count, so each new turn scrolls the list to the last one.
    LaunchedEffect(turns.size) { if (turns.isNotEmpty()) listState.animateScrollToItem(turns.lastIndex) }

    // The back arrow opens the leave dialog while a session runs. Typing needs sessionId, and Done
    // needs a running session.
    Scaffold(
        topBar = {
            // The title has a row of its own below the bar's buttons.
            MediumTopAppBar(
                title = { Text(booth?.title?.ifBlank { null } ?: t("مکالمه"), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = { if (running) leaving = true else onBack() }, content = liveBackIcon) },
                actions = {
                    IconButton(onClick = onPhrasebook, content = menuBookIcon)
                    IconButton(onClick = onCamera, content = cameraIcon)
                    IconButton(onClick = capture.camera, content = translateIcon)
                    IconButton(onClick = { typing = true }, enabled = sessionId != null, content = keyboardIcon)
                    TextButton(onClick = finish, enabled = running, content = doneTextButton)
                },
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(myWords.handsFree, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // The switch only writes the setting; its checked value comes back through the
                // settings flow.
                Switch(checked = handsFree, onCheckedChange = { on -> scope.launch { setHandsFree(graph, on) } })
            }
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Before the first turn, shows the intro for the current mode and the
                // notTranslatedItem row.
                if (turns.isEmpty()) {
                    item {
                        Text(
                            if (handsFree) words.handsFreeIntro else words.intro,
                            Modifier.fillMaxWidth(),
                            style = MaterialTheme.typography.headlineSmall,
                            textAlign = TextAlign.Center,
                        )
                    }
                    item(content = notTranslatedItem)
                } else {
                    // Each row is keyed by turn id, so rows keep their state as new turns arrive.
                    items(
                        count = turns.size,
                        key = LiveConversationKey({ (it as TurnEntity).id }, turns),
                        contentType = LiveConversationContentType(DefaultContentType, turns),
                        itemContent = LiveConversationItem(turns, graph, words, player, scope, controller, speak, big),
                    )
                }
            }
            if (handsFree) {
                // The ear: what the listener is doing, with the microphone level.
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    if (active?.listening == true) Text(t("در حال شنیدن…"), style = MaterialTheme.typography.bodyMedium)
                    // Zero while the ear is OFF, otherwise the live level; red while HEARING.
                    LinearProgressIndicator(
                        progress = { if (ear == ConversationController.Ear.OFF) 0f else level },
                        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                        color = if (ear == ConversationController.Ear.HEARING) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    )
                }
            } else {
                // The hint is shown only before the first turn.
                if (turns.isEmpty()) Text(words.holdHint, Modifier.fillMaxWidth().padding(horizontal = 16.dp), textAlign = TextAlign.Center)
                // The other party's button stays on the left, as their hint says, whatever the UI direction.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The other party's button shows as recording when the turn speaker is
                        // "them". start and stop run on graph.scope, so they are not cancelled
                        // along with this screen.
                        TalkButton(
                            words.hold, words.recording, active?.turnSpeaker == "them",
                            start = { graph.scope.launch { startTheirTurn(controller) } },
                            stop = { graph.scope.launch { endTheirTurn(controller) } },
                            modifier = Modifier.weight(1f),
                        )
                        // My button works the same way for the "me" speaker, labelled in my
                        // language.
                        TalkButton(
                            myWords.hold, myWords.recording, active?.turnSpeaker == "me",
                            start = { graph.scope.launch { startMyTurn(controller) } },
                            stop = { graph.scope.launch { endMyTurn(controller) } },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }

    // Confirm finishes the session and leaves; dismiss leaves with the session still open.
    if (leaving) {
        AlertDialog(
            onDismissRequest = { leaving = false },
            title = conversationOpenText,
            text = finishConversationText,
            confirmButton = { TextButton(onClick = { leaving = false; finish() }, content = saveTextButton) },
            // The session keeps running in the background (its notification leads back here).
            dismissButton = { TextButton(onClick = { leaving = false; onBack() }, content = continueTextButton) },
        )
    }
    if (typing) {
        // Remembered inside the if, so the text and speaker reset to empty and "me" each time the
        // dialog opens.
        var text by remember { mutableStateOf("") }
        var who by remember { mutableStateOf("me") }
        // Confirm sends only when a session is known and the trimmed text is not empty, running on
        // graph.scope; otherwise it just closes the dialog.
        AlertDialog(
            onDismissRequest = { typing = false },
            title = writeInsteadText,
            text = {
                Column {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The chips pick the speaker of the typed line, and the placeholder
                        // follows in that speaker's language.
                        FilterChip(selected = who == "me", onClick = { who = "me" }, label = { Text(t("من")) })
                        FilterChip(selected = who == "them", onClick = { who = "them" }, label = { Text(otherSide) })
                    }
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(if (who == "me") myWords.typeHere else words.typeHere) },
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val id = sessionId
                    val line = text.trim()
                    if (id != null && line.isNotEmpty()) graph.scope.launch { typeMessage(controller, id, boothId, who, line) }
                    typing = false
                }, content = translateTextButton)
            },
            dismissButton = { TextButton(onClick = { typing = false }, content = cancelTextButton) },
        )
    }
    // Shown over the screen whenever big holds a turn.
    BigTurnDialog(big, speak)
}

/** Hold to talk, or tap once to start and once more to stop (see [talkButtonPress]). */
@Composable
private fun TalkButton(
    label: String,
    busyLabel: String,
    recording: Boolean,
    start: () -> Unit,
    stop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // pointerInput(Unit) never restarts its gesture coroutine, so it reads recording and the
    // callbacks through these states to see their newest values.
    val isListening = rememberUpdatedState(recording)
    val onStart = rememberUpdatedState(start)
    val onStop = rememberUpdatedState(stop)
    // Error colours while recording, primary colours otherwise.
    Surface(
        modifier = modifier.height(104.dp).pointerInput(Unit) {
            // Each press goes to talkButtonPress, which tells a hold from a tap.
            detectTapGestures(onPress = { talkButtonPress(it, isListening, onStart, onStop) })
        },
        shape = RoundedCornerShape(20.dp),
        color = if (recording) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        contentColor = if (recording) MaterialTheme.colorScheme.onError else MaterialTheme.colorScheme.onPrimary,
    ) {
        Box(contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.Mic, null)
                Text(if (recording) busyLabel else label, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

/** The turn shown big, for the other party to read, with its translation read aloud on demand. */
@Composable
private fun BigTurnDialog(big: MutableState<TurnEntity?>, speak: (TurnEntity) -> Unit) {
    // Nothing is shown while no turn is chosen.
    val turn = big.value ?: return
    // With a translation, the translation is the big text, the transcript is its subtitle, and it
    // can be read aloud. With a blank translation, only the transcript is shown and there is no
    // speak action.
    BigTextDialog(
        text = turn.translation.ifBlank { turn.transcript },
        subtitle = turn.transcript.takeIf { turn.translation.isNotBlank() },
        onDismiss = { big.value = null },
        onSpeak = SpeakTurnAction(speak, turn).takeIf { turn.translation.isNotBlank() },
        speakLabel = TheirWords(turn.targetLang).read,
    )
}

/**
 * Shows a finished conversation from the repository (its asset, turns and booth) in three tabs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReviewConversation(graph: AppGraph, boothId: String, assetId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val asset by remember(assetId) { graph.repo.observeAsset(assetId) }.collectAsStateWithLifecycle(initialValue = null)
    val turns by remember(assetId) { graph.repo.observeTurns(assetId) }.collectAsStateWithLifecycle(initialValue = emptyList())
    val booth by remember(boothId) { graph.repo.observeBooth(boothId) }.collectAsStateWithLifecycle(initialValue = null)
    val settings = graph.settings.flow.collectAsStateWithLifecycle(initialValue = null).value
    val theirLang = settings?.theirLang ?: "zh"
    val words = remember(theirLang) { TheirWords(theirLang) }
    val otherSide = booth?.title?.ifBlank { null } ?: langLabel(theirLang)
    val player = rememberScreenPlayer()
    val big = remember { mutableStateOf<TurnEntity?>(null) }
    val speak: (TurnEntity) -> Unit = remember(scope, graph, context) { { turn -> scope.launch { speakTurn(graph, turn, context) } } }
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // A local copy, so the checks below can smart-cast the delegated asset.
    val a = asset
    // Parsed again only when aiResult changes; a null result hides every summary section below.
    val result = remember(a?.aiResult) { parseAi<ConversationResult>(a?.aiResult) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(booth?.title?.ifBlank { null } ?: t("مکالمه"), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The date line appears once the asset has loaded.
                        if (a != null) Text(Dates.dayTime(a.capturedAt), style = MaterialTheme.typography.bodySmall)
                    }
                },
                navigationIcon = { IconButton(onClick = onBack, content = reviewBackIcon) },
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            // Tab 0 is the summary, 1 the plain transcript and 2 the bilingual turns; the choice
            // survives recreation.
            PrimaryTabRow(selectedTabIndex = tab) {
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = summaryTabText)
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = fullTextTabText)
                Tab(selected = tab == 2, onClick = { tab = 2 }, text = bilingualTabText)
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                when (tab) {
                    0 -> {
                        // The summary text appears only when it is not blank, and aiError only
                        // when the status is "failed".
                        if (a != null) item {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    result?.summaryFa?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyLarge) }
                                    if (a.aiStatus == "failed") a.aiError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                                }
                                AiBadge(a.aiStatus)
                            }
                        }
                        // Processing is offered while nothing is queued, running or done.
                        if (a != null && (a.aiStatus == "none" || a.aiStatus == "failed")) item {
                            // Runs on this screen's scope.
                            OutlinedButton(onClick = { scope.launch { queueReviewAi(graph, a) } }, content = fullProcessOutlinedButton)
                        }
                        // Each section adds a title item and its rows only when its list is not
                        // empty.
                        result?.let { r ->
                            val points = r.keyPointsFa
                            if (points.isNotEmpty()) {
                                item(content = keyPointsTitleItem)
                                val row = KeyPointRow(points)
                                items(points.size, contentType = KeyPointContentTypeAt(SummaryNullContentType, points)) { i -> row(this, i) }
                            }
                            val products = r.products
                            if (products.isNotEmpty()) {
                                item(content = productsTitleItem)
                                val row = ProductRow(products)
                                items(products.size, contentType = ProductContentTypeAt(ProductNullContentType, products)) { i -> row(this, i) }
                            }
                            // terms is turned into a list before it is counted and indexed.
                            val terms = r.terms.asList()
                            if (terms.isNotEmpty()) {
                                item(content = conditionsTitleItem)
                                val row = TermRow(terms)
                                items(terms.size, contentType = TermContentTypeAt(SummaryNullContentType, terms)) { i -> row(this, i) }
                            }
                            val next = r.followUpsFa
                            if (next.isNotEmpty()) {
                                item(content = followUpsTitleItem)
                                val row = FollowUpRow(next)
                                items(next.size, contentType = FollowUpContentTypeAt(FollowUpNullContentType, next)) { i -> row(this, i) }
                            }
                        }
                    }
                    1 -> {
                        // What was said, turn by turn, with who said it.
                        val lines = turns.filter { it.transcript.isNotBlank() }.map { it to it.transcript }
                        // With no spoken lines at all, one placeholder row is shown instead.
                        if (lines.isEmpty()) item(content = noTranslationItem)
                        else {
                            val row = ReviewItemContent(lines, otherSide, player, graph)
                            items(
                                lines.size,
                                key = KeyAt({ ((it as Pair<*, *>).first as TurnEntity).id }, lines),
                                contentType = ContentTypeAt(DefaultContentType, lines),
                            ) { i -> row.ReviewItem(this, i) }
                        }
                    }
                    else -> {
                        // Unlike the full-text tab, this one keeps every turn, even those with a
                        // blank transcript.
                        if (turns.isEmpty()) item(content = noTranslationItem)
                        else {
                            val row = ReviewConversationItem(turns, graph, words, player, scope, big)
                            items(
                                turns.size,
                                key = KeyOfItem({ (it as TurnEntity).id }, turns),
                                contentType = ContentTypeOfItem(DefaultContentType, turns),
                            ) { i -> row(this, i) }
                        }
                    }
                }
            }
        }
    }
    // The same dialog as the live view, fed by this screen's own big state.
    BigTurnDialog(big, speak)
}
