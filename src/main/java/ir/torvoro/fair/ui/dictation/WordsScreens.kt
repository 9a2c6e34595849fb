/*
 * Builds two list-editing screens, one over the word table and one over the snippet table, which
 * share a scaffold, a row card and a two-field edit dialog. Each screen collects its table's
 * observeAll flow into state and renders rows inside ListScreen. It keeps two pieces of local
 * state: an adding flag and the entity being edited. When either is set, PairDialog opens,
 * prefilled from that entity. Saving launches an upsert in the screen's coroutine scope and clears
 * both flags, which removes the dialog from composition.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.SnippetEntity
import ir.torvoro.fair.data.db.WordEntity
import ir.torvoro.fair.i18n.t
import kotlinx.coroutines.launch

@Composable
fun DictionaryScreen(graph: AppGraph, onBack: () -> Unit) {
    // Writes are launched in this composition-bound scope, so a pending save is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Until the first emission the list is empty, so the empty placeholder can show briefly before
    // rows arrive.
    val all by graph.db.words().observeAll().collectAsStateWithLifecycle(initialValue = emptyList())
    // observeAll keeps deleted words as tombstones for sync; the list shows only the live ones.
    val words = all.filterNot { it.deleted }
    // The holder is kept alongside the delegate so the MutableState itself, not its current value,
    // can be handed to each row's content as a writable reference.
    val editingState = remember { mutableStateOf<WordEntity?>(null) }
    var editing by editingState
    var adding by remember { mutableStateOf(false) }

    ListScreen(
        title = t("واژه‌نامه"),
        about = t("سفرنگار واژه‌های پرکاربرد شما را به خاطر می‌سپارد: نام‌ها (سارا ← Sara)، اصطلاحات کاری (اکسل ← Excel) یا املای دلخواهتان (اوکی ← ok). اگر فقط واژه را بنویسید، همیشه با همین املا نوشته می‌شود؛ اگر جایگزین هم بدهید، هر بار که واژهٔ اول گفته شود، دومی نوشته می‌شود."),
        onBack = onBack,
        onAdd = { adding = true },
    ) {
        // Keys come from entity ids, so rows keep their identity when words are added, removed or
        // reordered. The content is built per index and then invoked with the item scope and that
        // index.
        items(words.size, key = DictionaryItemKey({ it.id }, words)) { DictionaryItemContent(words, scope, graph, editingState)(this, it) }
        // The placeholder is appended after the about item, so it appears only when no live words
        // remain.
        if (words.isEmpty()) item(content = emptyWordsItem)
    }

    if (adding || editing != null) {
        // The value is captured once, so the save lambda still sees the edited entity even though
        // editing is set to null right after the launch.
        val current = editing
        // Fields are prefilled from the edited word, or empty when adding. The replacement is
        // optional and single-line.
        PairDialog(
            title = if (current == null) t("واژهٔ جدید") else t("ویرایش واژه"),
            firstLabel = t("واژه یا عبارت (همان‌طور که می‌خواهید نوشته شود)"),
            secondLabel = t("جایگزین (اختیاری)"),
            secondHint = t("اگر پر شود، به‌جای واژهٔ اول این نوشته می‌شود"),
            first = current?.term ?: "",
            second = current?.replacement ?: "",
            multiline = false,
            onDismiss = { adding = false; editing = null },
            onSave = { term, replacement ->
                // An edit keeps the existing id, so the same row is rewritten instead of a new one
                // being added.
                scope.launch { WordUpsertAction(graph, current, term, replacement)() }
                adding = false; editing = null
            },
        )
    }
}

/**
 * Mirrors DictionaryScreen for snippets, but it shows the flow result unfiltered, and its dialog
 * needs both fields and accepts multiline text.
 */
@Composable
fun SnippetsScreen(graph: AppGraph, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snippets by graph.db.snippets().observeAll().collectAsStateWithLifecycle(initialValue = emptyList())
    val editingState = remember { mutableStateOf<SnippetEntity?>(null) }
    var editing by editingState
    var adding by remember { mutableStateOf(false) }

    ListScreen(
        title = t("میان‌برها"),
        about = t("برای متن‌هایی که زیاد می‌نویسید (معرفی، آدرس، شماره حساب، لینک جلسه) یک عبارت کوتاه بسازید. هر وقت آن عبارت را بگویید، تنها یا وسط جمله، متن کامل همان‌جا نوشته می‌شود. متن کامل فقط روی گوشی شما می‌ماند."),
        onBack = onBack,
        onAdd = { adding = true },
    ) {
        items(snippets.size, key = SnippetItemKey({ it.id }, snippets)) { SnippetsItemContent(snippets, scope, graph, editingState)(this, it) }
        if (snippets.isEmpty()) item(content = emptyShortcutsItem)
    }

    if (adding || editing != null) {
        val current = editing
        // With requireSecond true, Save stays disabled until the full text is non-blank. A blank
        // hint means the second field gets no supporting text.
        PairDialog(
            title = if (current == null) t("میان‌بر جدید") else t("ویرایش میان‌بر"),
            firstLabel = t("عبارتی که می‌گویید (مثلاً «آدرس دفتر»)"),
            secondLabel = t("متنی که نوشته می‌شود"),
            secondHint = "",
            first = current?.cue ?: "",
            second = current?.text ?: "",
            multiline = true,
            requireSecond = true,
            onDismiss = { adding = false; editing = null },
            onSave = { cue, text ->
                scope.launch { SnippetUpsertAction(graph, current, cue, text)() }
                adding = false; editing = null
            },
        )
    }
}

/**
 * Shared layout: a top bar with back navigation, an extended add button, and a lazy list that
 * starts with the about text followed by the caller's items.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ListScreen(
    title: String,
    about: String,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { IconButton(onBack, content = wordsBackIcon) },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(text = addText, icon = addIcon, onClick = onAdd)
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The about text is an ordinary list item, so it scrolls away with the rows instead of
            // staying pinned.
            item { Text(about, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(bottom = 4.dp)) }
            content()
        }
    }
}

/**
 * A card that opens editing when tapped anywhere and deletes through its trailing icon. A null
 * second value drops the subtitle line entirely.
 */
@Composable
internal fun PairRow(first: String, second: String?, onClick: () -> Unit, onDelete: () -> Unit) {
    ElevatedCard(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(start = 14.dp, top = 8.dp, bottom = 8.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weighted column takes all the spare width, pushing the delete button to the
            // row's end however long the text is.
            Column(modifier = Modifier.weight(1f)) {
                Text(first, style = MaterialTheme.typography.titleMedium)
                if (second != null) {
                    // Long values such as multiline snippets are cut to two lines with an
                    // ellipsis. The full text is only visible in the dialog.
                    Text(second, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            IconButton(onClick = onDelete, content = deleteIcon)
        }
    }
}

/**
 * The field values live only while the dialog is composed. The callers remove it on dismiss and
 * save, so the next open starts again from the given first and second values.
 */
@Composable
private fun PairDialog(
    title: String,
    firstLabel: String,
    secondLabel: String,
    secondHint: String,
    first: String,
    second: String,
    multiline: Boolean,
    requireSecond: Boolean = false,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit,
) {
    // remember has no keys, so later changes to first or second are ignored while the dialog stays
    // open. Only the user's typing changes these values.
    var firstValue by remember { mutableStateOf(first) }
    var secondValue by remember { mutableStateOf(second) }
    // Save is enabled when the first value has a non-space character and, if requireSecond is set,
    // the second does too. For example, first "Sara" with second "  " is allowed for words but
    // disabled for snippets. Values are passed to onSave untrimmed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSave(firstValue, secondValue) },
                enabled = firstValue.isNotBlank() && (!requireSecond || secondValue.isNotBlank()),
                content = saveButtonContent,
            )
        },
        dismissButton = { TextButton(onDismiss, content = cancelButtonContent) },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The first field is always single-line, whatever the multiline flag says.
                OutlinedTextField(firstValue, { firstValue = it }, modifier = Modifier.fillMaxWidth(), label = { Text(firstLabel) }, singleLine = true)
                // In multiline mode the second field is at least 120 dp tall and accepts line
                // breaks. Otherwise it is a single-line field of normal height.
                OutlinedTextField(
                    secondValue,
                    { secondValue = it },
                    modifier = Modifier.fillMaxWidth().then(if (multiline) Modifier.heightIn(min = 120.dp) else Modifier),
                    label = { Text(secondLabel) },
                    supportingText = if (secondHint.isNotBlank()) ({ Text(secondHint) }) else null,
                    singleLine = !multiline,
                )
            }
        },
    )
}
