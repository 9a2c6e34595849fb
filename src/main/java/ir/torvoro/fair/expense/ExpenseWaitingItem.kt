/*
 * Draws one lazy-list row for index i: it takes items[i], marks it as sending when its id is in
 * the sending set, and hands WaitingCard an edit lambda that stores it in editing.
 */
package ir.torvoro.fair.expense

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.ExpenseEntity

internal class ExpenseWaitingItem(
    private val items: List<ExpenseEntity>,
    private val graph: AppGraph,
    private val sending: State<Set<String>>,
    private val editing: MutableState<ExpenseEntity?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // i must be within items' bounds, or the lookup throws.
        val entity = items[i]
        val isSending = entity.id in sending.value
        // Keyed on entity, the same lambda is kept across recompositions until this row's entity
        // changes.
        val edit = remember(entity) { { editing.value = entity } }
        WaitingCard(graph, entity, isSending, edit)
    }
}
