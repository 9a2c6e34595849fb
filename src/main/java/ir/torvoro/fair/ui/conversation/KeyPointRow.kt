/*
 * Shows the string at a list index as a single bulleted text line, with 2 dp of padding above and
 * below.
 */
package ir.torvoro.fair.ui.conversation

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class KeyPointRow(
    private val items: kotlin.collections.List<kotlin.String>,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException for any index outside 0 until items.size.
        val l = items[index]
            androidx.compose.material3.Text("• $l", modifier = Modifier.padding(vertical = 2.dp))
    }
}
