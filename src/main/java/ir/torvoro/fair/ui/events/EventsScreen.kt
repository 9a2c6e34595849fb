/*
 * The fairs (events) list: add a fair, edit one, and tap one to make it the current fair that Home
 * shows. Labels and icons come from EventsScreenSlots.
 */
package ir.torvoro.fair.ui.events

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.EventEntity
import ir.torvoro.fair.ui.home.SelectEventSettings
import kotlinx.coroutines.launch

private val S = EventsScreenSlots

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventsScreen(graph: AppGraph, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // remember keeps one observeEvents flow across recompositions instead of subscribing anew each
    // time; the list shows empty until the first emission.
    val events by remember { graph.repo.observeEvents() }.collectAsStateWithLifecycle(initialValue = emptyList())
    // Before settings emit, currentId is null and no radio button is selected.
    val currentId = graph.settings.flow.collectAsStateWithLifecycle(initialValue = null).value?.currentEventId
    // The dialog is open while adding (a null event) or editing an event.
    var dialog by remember { mutableStateOf(false) }
    // A null value here means the dialog adds a new event rather than editing one.
    var editing by remember { mutableStateOf<EventEntity?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = S.title,
                navigationIcon = { IconButton(onClick = onBack, content = S.backIcon) },
                actions = { IconButton(onClick = { editing = null; dialog = true }, content = S.addIcon) },
            )
        },
    ) { pad ->
        LazyColumn(Modifier.padding(pad), contentPadding = PaddingValues(vertical = 8.dp)) {
            // Keying rows by id keeps each row's state attached to its event when the list order
            // or contents change.
            items(events, key = { it.id }) { e ->
                val select = { scope.launch { SelectEventSettings(graph, e).run() }; Unit }
                // The supporting line joins the non-blank parts. For example, city "X" with start
                // "A" and a blank end gives "X · A". A blank city with start "A" and end "B" gives
                // "A – B". If all three are blank, the line is empty.
                ListItem(
                    headlineContent = { Text(e.name) },
                    supportingContent = {
                        Text(listOf(e.city, listOf(e.startDate, e.endDate).filter { it.isNotBlank() }.joinToString(" – ")).filter { it.isNotBlank() }.joinToString(" · "))
                    },
                    leadingContent = { RadioButton(selected = e.id == currentId, onClick = select) },
                    trailingContent = { TextButton(onClick = { editing = e; dialog = true }, content = S.editText) },
                    modifier = Modifier.clickable(onClick = select),
                )
            }
        }
    }

    // The dialog's fields are remembered without keys, so they take the event's values when it
    // enters composition; closing drops it from composition, so each reopening reads the current
    // editing event afresh.
    if (dialog) {
        EventDialog(
            editing,
            onDismiss = { dialog = false },
            onSave = { name, city, start, end ->
                val e = editing
                scope.launch {
                    // editing is copied into e before launch, so the coroutine writes to the event
                    // that was open at save time. The edit path trims all four fields, and copy
                    // keeps the id and any other columns. The dialog then closes at once, without
                    // waiting for the write to finish.
                    if (e == null) graph.repo.createEvent(name, city, start, end)
                    else graph.repo.saveEvent(e.copy(name = name.trim(), city = city.trim(), startDate = start.trim(), endDate = end.trim()))
                }
                dialog = false
            },
        )
    }
}

/**
 * With a null event, every field starts empty. onSave receives the raw, untrimmed text.
 */
@Composable
private fun EventDialog(
    event: EventEntity?,
    onDismiss: () -> Unit,
    onSave: (name: String, city: String, start: String, end: String) -> Unit,
) {
    var name by remember { mutableStateOf(event?.name.orEmpty()) }
    var city by remember { mutableStateOf(event?.city.orEmpty()) }
    var start by remember { mutableStateOf(event?.startDate.orEmpty()) }
    var end by remember { mutableStateOf(event?.endDate.orEmpty()) }
    // Save is enabled only while the name has a non-whitespace character. City and both dates may
    // be left empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = S.dialogTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // singleLine keeps each field on one row, so Enter cannot add line breaks to the
                // stored values.
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = S.nameLabel, singleLine = true)
                OutlinedTextField(city, { city = it }, Modifier.fillMaxWidth(), label = S.cityLabel, singleLine = true)
                OutlinedTextField(start, { start = it }, Modifier.fillMaxWidth(), label = S.startLabel, singleLine = true)
                OutlinedTextField(end, { end = it }, Modifier.fillMaxWidth(), label = S.endLabel, singleLine = true)
            }
        },
        confirmButton = { TextButton(onClick = { onSave(name, city, start, end) }, enabled = name.isNotBlank(), content = S.saveText) },
        dismissButton = { TextButton(onClick = onDismiss, content = S.cancelText) },
    )
}
