/*
 * Draws the list item at a given index as a booth card whose tap opens that booth by id.
 */
package ir.torvoro.fair.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothRow

class BoothItemContent(private val items: List<Any?>, private val graph: AppGraph, private val openBooth: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Any item here that is not a BoothRow throws ClassCastException.
        val row = items[i] as BoothRow
        BoothCard(graph, row) { openBooth(row.booth.id) }
    }
}
