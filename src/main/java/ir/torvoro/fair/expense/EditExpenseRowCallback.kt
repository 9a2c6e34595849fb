/*
 * No-argument callback that on each call writes its expense into the shared editing state,
 * overwriting whatever expense was there.
 */
package ir.torvoro.fair.expense

import androidx.compose.runtime.MutableState
import ir.torvoro.fair.data.db.ExpenseEntity

internal class EditExpenseRowCallback(
    private val expense: ExpenseEntity,
    private val editing: MutableState<ExpenseEntity?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = expense
    }
}
