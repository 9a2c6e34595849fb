/*
 * Lists the user's saved phrases and the built-in phrase categories, filtered by one search box,
 * and opens a large-text dialog for whichever phrase is tapped. Tapping also starts speech of the
 * phrase's Chinese text. Saved phrases come from a repository flow, so any add or delete redraws
 * the list without a manual refresh. Three remembered state values drive the screen: the query,
 * the phrase in the dialog, and whether the add-phrase dialog is open. The add dialog can fill the
 * Chinese field through the translation relay before saving both texts to the repository.
 */
package ir.torvoro.fair.ui.phrasebook

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.SectionTitle
import ir.torvoro.fair.ui.components.BigTextDialog
import ir.torvoro.fair.ui.components.toast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * عبارت‌های آماده، دسته‌بندی‌شده.
 * عبارت را «نمایش بزرگ» می‌کند و چینی‌اش را با صدا پخش می‌کند.
 * + عبارت‌های دلخواهِ خودتان.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhrasebookScreen(graph: AppGraph, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The list is empty until the flow's first emission, so the custom section is absent at first
    // and then appears without any other trigger.
    val entities by graph.repo.observePhrases().collectAsStateWithLifecycle(initialValue = emptyList())
    var query by remember { mutableStateOf("") }
    // A non-null value is what puts the detail dialog into composition, and setting it back to
    // null removes the dialog.
    var detail by remember { mutableStateOf<Phrase?>(null) }
    var adding by remember { mutableStateOf(false) }

    fun show(p: Phrase) {
        detail = p
        // صدا در پس‌زمینه پخش می‌شود.
        scope.launch {
            // The tag is built from the hash of the Chinese text, so the same phrase always yields
            // the same tag string; a false result from say leads to the toast below.
            val ok = graph.voice.say(p.zh, "zh", "phrase-${p.zh.hashCode()}")
            if (!ok) context.toast(t("\u067e\u062e\u0634 \u0635\u062f\u0627 \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f (\u0635\u062f\u0627\u06cc \u0686\u06cc\u0646\u06cc \u06cc\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a)"))
        }
    }

    // A blank query shows everything; otherwise a phrase passes if the query is a case-sensitive
    // substring of either the Persian or the Chinese text.
    fun matches(p: Phrase) = query.isBlank() || p.fa.contains(query) || p.zh.contains(query)

    Scaffold(
        topBar = {
            TopAppBar(
                title = PhrasebookScreenSlots.titleText,
                navigationIcon = {
                    IconButton(onClick = onBack, content = PhrasebookScreenSlots.backIcon)
                },
                actions = {
                    IconButton(onClick = { adding = true }, content = PhrasebookScreenSlots.addPhraseIcon)
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = PhrasebookScreenSlots.searchLabel,
                    singleLine = true,
                )
            }
            // Each saved entity is paired with its id, so the card keeps a plain Phrase for
            // display and show while the delete button still reaches the stored row.
            val custom = entities.map { Phrase(it.fa, it.zh) to it.id }.filter { matches(it.first) }
            // The header and the whole section are skipped when nothing saved matches, so no empty
            // heading is shown.
            if (custom.isNotEmpty()) {
                item(content = PhrasebookScreenSlots.myPhrasesTitleItem)
                // Keying by id keeps each row's identity stable when a phrase is deleted and the
                // flow emits a shorter list.
                items(custom, key = { it.second }) { (p, id) ->
                    PhraseCard(p, onClick = { show(p) }, trailing = {
                        IconButton(onClick = { scope.launch { graph.repo.deletePhrase(id) } }, content = PhrasebookScreenSlots.deletePhraseIcon)
                    })
                }
            }
            for (cat in BUILT_IN_PHRASES) {
                val phrases = cat.phrases.filter { matches(it) }
                // A category with no matching phrase is skipped entirely, including its title.
                if (phrases.isEmpty()) continue
                item { SectionTitle(cat.title) }
                // These items have no key, so Compose tracks them by position within the list.
                items(phrases) { p -> PhraseCard(p, onClick = { show(p) }) }
            }
        }
    }

    // The replay action launches say again but does not check its result, so only the first
    // playback from show can raise the failure toast.
    detail?.let { item ->
        BigTextDialog(
            item.zh,
            item.fa,
            { detail = null },
            {
                scope.launch {
                    graph.voice.say(item.zh, "zh", "phrase-${item.zh.hashCode()}")
                }
            },
        )
    }

    if (adding) {
        // Dismissing sets adding to false, which removes the dialog from composition and discards
        // its remembered fields, so reopening it starts with empty inputs.
        AddPhraseDialog(graph, onDismiss = { adding = false })
    }
}

/**
 * The Column's weight(1f) takes all the width left over, which keeps the optional trailing slot
 * (the delete button for saved phrases) pinned to the end of the row.
 */
@Composable
internal fun PhraseCard(p: Phrase, onClick: () -> Unit, trailing: (@Composable () -> Unit)? = null) {
    ElevatedCard(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(text = p.fa, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(text = p.zh, fontSize = 22.sp, lineHeight = 30.sp)
            }
            trailing?.invoke()
        }
    }
}

/**
 * Saving trims both fields and calls onDismiss only after addPhrase returns. The new row then
 * reaches the screen through the repository flow, not through this dialog.
 */
@Composable
private fun AddPhraseDialog(graph: AppGraph, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var fa by remember { mutableStateOf("") }
    var zh by remember { mutableStateOf("") }
    // While true, the translate button is disabled and shows a spinner, which blocks a second
    // concurrent request.
    var translating by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = PhrasebookScreenSlots.addPhraseTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = fa, onValueChange = { fa = it }, label = PhrasebookScreenSlots.persianLabel, singleLine = false, minLines = 2, modifier = Modifier.fillMaxWidth())
                TextButton(
                    enabled = fa.isNotBlank() && !translating,
                    onClick = {
                        translating = true
                        scope.launch {
                            try {
                                // A successful translation overwrites whatever is already in the
                                // Chinese field.
                                zh = graph.relay.translate(fa.trim(), "fa", "zh", null).translation
                            } catch (e: CancellationException) {
                                // The dialog was closed: no failure to report.
                                throw e
                            } catch (e: Exception) {
                                // Any non-cancellation failure only shows a toast and leaves the
                                // Chinese field unchanged.
                                context.toast(t("ترجمه ممکن نشد"))
                            } finally {
                                // Runs on success, failure and cancellation alike, so the button
                                // is never left disabled by a finished request.
                                translating = false
                            }
                        }
                    },
                ) {
                    if (translating) {
                        CircularProgressIndicator(Modifier.padding(2.dp))
                    } else {
                        Text(t("\u062a\u0631\u062c\u0645\u0647 \u0628\u0647 \u0686\u06cc\u0646\u06cc"))
                    }
                }
                // The Chinese field stays editable, so a relay result can be corrected by hand
                // before saving.
                OutlinedTextField(value = zh, onValueChange = { zh = it }, label = PhrasebookScreenSlots.chineseLabel, singleLine = false, minLines = 2, modifier = Modifier.fillMaxWidth())
            }
        },
        confirmButton = {
            TextButton(
                // Disabled once tapped, so a second tap cannot store the phrase twice.
                enabled = fa.isNotBlank() && zh.isNotBlank() && !saving,
                onClick = { saving = true; scope.launch { graph.repo.addPhrase(fa.trim(), zh.trim()); onDismiss() } },
                content = PhrasebookScreenSlots.saveButton,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = PhrasebookScreenSlots.cancelButton) },
    )
}
