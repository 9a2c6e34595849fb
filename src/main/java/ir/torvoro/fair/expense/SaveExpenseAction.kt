/*
 * Holds a whole expense entity and, when invoked, suspends on the graph's repo saveExpense with it
 * unchanged.
 */
package ir.torvoro.fair.expense

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.ExpenseEntity

internal class SaveExpenseAction(private val graph: AppGraph, private val saved: ExpenseEntity) {
    suspend operator fun invoke() = graph.repo.saveExpense(saved)
}
