package ir.torvoro.fair.expense

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.torvoro.fair.data.db.ExpenseEntity

/**
 * Item content of the expenses list: an [ExpenseCard] per entry, with its edit
 * action remembered per entity.
 */
internal fun ExpensesItemContent(
    items: List<Any?>,
    rates: Map<String, Double>,
    editing: MutableState<ExpenseEntity?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val entity = items[index] as ExpenseEntity
    val edit = remember(entity) { EditExpenseRowCallback(entity, editing) }
    ExpenseCard(entity, rates, edit)
}
