/*
 * Renders one row of a review list from an index into a shared items list, where each element
 * pairs a turn with its display text. The row has a speaker label and the text in a column. When
 * the turn has an audio path, a play button hands that path to PlayPathAction along with the
 * player and graph.
 */
package ir.torvoro.fair.ui.conversation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.media.ScreenPlayer

/** Index-based item content for the review list. */
internal class ReviewItemContent(
        private val items: List<*>,
        private val otherSide: String,
        private val player: ScreenPlayer,
        private val graph: AppGraph,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun ReviewItem(scope: LazyItemScope, i: Int) {
        // Only the Pair type is checked at runtime; a wrong element type fails later, where turn or
        // text is used.
        val (turn, text) = items[i] as Pair<TurnEntity, String>
        // Top alignment keeps the button level with the speaker label when the text wraps.
        Row(verticalAlignment = Alignment.Top) {
            // weight(1f) gives the column all width the button leaves free.
            Column(Modifier.weight(1f)) {
                // Only the exact speaker value "me" gets the fixed label in primary color; any
                // other value shows otherSide in tertiary.
                Text(
                        if (turn.speaker == "me") t("\u0645\u0646") else otherSide,
                        style = MaterialTheme.typography.labelMedium,
                        color =
                                if (turn.speaker == "me") MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.tertiary
                )
                Text(text, style = MaterialTheme.typography.bodyLarge)
            }
            // A null audioPath leaves the row without a play button.
            turn.audioPath?.let { p ->
                IconButton(onClick = PlayPathAction(player, graph, p)) { Icon(Icons.Default.PlayArrow, null) }
            }
        }
    }
}
