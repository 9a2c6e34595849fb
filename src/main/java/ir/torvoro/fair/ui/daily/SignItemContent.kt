/*
 * Renders one lazy-list row as a clickable full-width card for the asset at index i, sending
 * clicks to openSign and handing graph and reading to SignCardContent.
 */
package ir.torvoro.fair.ui.daily

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.AssetEntity

internal class SignItemContent(
    private val items: List<AssetEntity>,
    private val openSign: (AssetEntity) -> Unit,
    private val graph: AppGraph,
    private val reading: State<*>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val entity = items[i]
        ElevatedCard(
            modifier = Modifier.fillMaxWidth().clickable { openSign(entity) },
        ) {
            // The State holder itself is passed rather than a value read from it, so this invoke
            // never reads reading.
            SignCardContent(graph, entity, reading)
        }
    }
}
