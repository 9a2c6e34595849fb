/*
 * No-argument callback, private to this file, that on each call puts its expense into the shared
 * editing state, replacing any earlier value.
 */
package ir.torvoro.fair.expense

import androidx.compose.runtime.MutableState
import ir.torvoro.fair.data.db.ExpenseEntity

private class EditExpenseMenuCallback(
    private val expense: ExpenseEntity,
    private val editing: MutableState<ExpenseEntity?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = expense
    }
}
