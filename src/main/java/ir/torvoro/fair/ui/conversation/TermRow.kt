/*
 * Draws the pair at a list index as one text line: the first string, then a colon and the second,
 * padded 2 dp vertically.
 */
package ir.torvoro.fair.ui.conversation

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TermRow(
    private val items: kotlin.collections.List<kotlin.Pair<kotlin.String, kotlin.String>>,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // Example: the pair ("rate", "5%") is shown as rate: 5%.
        val (k, v) = items[index]
            androidx.compose.material3.Text("$k: $v", modifier = Modifier.padding(vertical = 2.dp))
    }
}
