/*
 * Asks the graph's repo to delete an expense, passing only the held entity's id; its other fields
 * are not read.
 */
package ir.torvoro.fair.expense

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.ExpenseEntity

internal class DeleteExpenseAction(private val graph: AppGraph, private val original: ExpenseEntity) {
    suspend operator fun invoke() = graph.repo.deleteExpense(original.id)
}
