/*
 * Shows the dictation styles screen by observing stored settings and the table of typing apps,
 * then listing an intro, one card per Category and one row per app in a single lazy column.
 * Settings start as null, and the list content is skipped until they arrive. Tone chips launch a
 * coroutine that writes the chosen tone back into settings, and the screen redraws from the next
 * settings emission. App category chips upsert the app row, storing null when the picked category
 * equals the detected one.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.TypingAppEntity
import ir.torvoro.fair.dictation.Category
import ir.torvoro.fair.dictation.Tone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Styles: a tone for each kind of app (chat, work, email, other), then each app
 * dictated into, with the kind it counts as.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StylesScreen(graph: AppGraph, onBack: () -> Unit) {
    // Clicks outside composition launch their suspend writes in this scope, which is cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Null until the first emission; the cards wait for it, so no tone is shown wrongly.
    val settings by graph.settings.flow.collectAsStateWithLifecycle(initialValue = null)
    // App rows appear only once the database emits; before that the list holds just the intro and
    // the category cards.
    val apps by graph.db.typingApps().observeAll().collectAsStateWithLifecycle(initialValue = emptyList())
    Scaffold(
        topBar = {
            TopAppBar(
                title = stylesTitle,
                navigationIcon = { IconButton(onClick = onBack, content = stylesBackIcon) },
            )
        },
    ) { pad ->
        val s = settings ?: return@Scaffold
        // Every Category entry gets a card, in declaration order.
        val categories = Category.entries
        LazyColumn(
            modifier = Modifier.padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item(content = stylesIntroItem)
            // Keys must be unique across the whole column, so a category key equal to an app's
            // package name would make LazyColumn throw.
            items(categories.size, key = ItemKeyLookup({ it.key }, categories)) {
                CategoryItemContent(categories, s, scope, graph)(this, it)
            }
            // Package names key the app rows, so a row keeps its state when the app list reorders.
            items(apps.size, key = AppItemKeyLookup({ it.packageName }, apps)) {
                AppItemContent(apps, scope, graph)(this, it)
            }
        }
    }
}

/** A category's card: its name and apps, a chip per tone, and what the chosen tone sounds like. */
internal fun categoryCardContent(
    category: Category,
    tone: Tone,
    scope: CoroutineScope,
    graph: AppGraph,
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(category.label, style = MaterialTheme.typography.titleSmall)
        Text(category.hint, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each tone gets one chip, and only the current tone is selected; a click changes
            // nothing here until settings re-emit.
            Tone.entries.forEach { t ->
                FilterChip(
                    selected = t == tone,
                    onClick = { scope.launch { graph.settings.update { it.withTone(category, t) } } },
                    label = { Text(t.label) },
                )
            }
        }
        Text(tone.about, style = MaterialTheme.typography.bodySmall)
        // The example is wrapped in guillemets, so it reads as a quotation.
        Text("«${tone.example}»", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Picking the category detected for the app stores none, so the app follows detection again. */
internal fun chipClick(
    scope: CoroutineScope,
    graph: AppGraph,
    app: TypingAppEntity,
    category: Category,
    auto: Category,
): () -> Unit = {
    scope.launch {
        // Upsert replaces the stored row and stamps updatedAt. For example, if detection says chat
        // and chat is picked, category is stored as null.
        graph.db.typingApps().upsert(
            app.copy(category = if (category == auto) null else category.key, updatedAt = System.currentTimeMillis()),
        )
    }
}

internal fun chipLabel(category: Category): @Composable () -> Unit = { Text(category.label) }
