/*
 * Renders one row of a lazy list as a clickable full-width card for the asset at a given index,
 * sending clicks to openConversation.
 */
package ir.torvoro.fair.ui.daily

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ir.torvoro.fair.data.db.AssetEntity

internal class ConversationItemContent(
    private val items: List<AssetEntity>,
    private val openConversation: (AssetEntity) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items; the click handler passes on this same captured
        // entity.
        val entity = items[i]
        ElevatedCard(
            modifier = Modifier.fillMaxWidth().clickable { openConversation(entity) },
        ) {
            ConversationCardContent(entity)
        }
    }
}
