/*
 * Renders one full-width card per typing app in a lazy list. The index picks an app from the
 * captured items, and the card shows the app's label, or its package name when the label is blank.
 * Below that is a row of filter chips, one per Category entry, with the app's current category
 * selected; chip clicks are handed to chipClick with the shared scope and graph.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.TypingAppEntity
import ir.torvoro.fair.dictation.Categories
import ir.torvoro.fair.dictation.Category
import kotlinx.coroutines.CoroutineScope

/** One [ElevatedCard] per app in the styles screen. */
internal class AppItemContent(
  private val items: List<TypingAppEntity>,
  private val scope: CoroutineScope,
  private val graph: AppGraph,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope, index: Int) {
    // The index must lie within items, or the list lookup throws.
    val app = items[index]
    val auto = Categories.detect(app.packageName, 0)
    // When Category.of yields null for the stored value, the selection falls back to the category
    // detected from the package name.
    val current = Category.of(app.category) ?: auto
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
      Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
      ) {
        Text(
          text = app.label.ifBlank { app.packageName },
          style = MaterialTheme.typography.titleSmall,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
          Category.entries.forEach { category ->
            FilterChip(
              selected = category == current,
              onClick = remember(scope, graph, app, category, auto) {
                // Remembered on all five inputs, so each chip keeps the same click lambda across
                // recompositions until one of them changes.
                chipClick(scope, graph, app, category, auto)
              },
              label = chipLabel(category),
            )
          }
        }
      }
    }
  }
}
