/*
 * Renders one full-width card per Category in a lazy list. The index selects a category from the
 * captured items, and its tone is read from the settings. categoryCardContent then builds the card
 * body from the category, the tone, and the shared scope and graph.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.settings.AppSettings
import ir.torvoro.fair.dictation.Category
import kotlinx.coroutines.CoroutineScope

/** One [ElevatedCard] per category in the styles screen. */
internal class CategoryItemContent(
  private val items: List<Category>,
  private val settings: AppSettings,
  private val scope: CoroutineScope,
  private val graph: AppGraph,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope, index: Int) {
    val category = items[index]
    val tone = settings.tone(category)
    ElevatedCard(
      modifier = Modifier.fillMaxWidth(),
      content = categoryCardContent(category, tone, scope, graph),
    )
  }
}
