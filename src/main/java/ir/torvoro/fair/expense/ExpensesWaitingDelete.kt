package ir.torvoro.fair.expense

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.ExpenseEntity

/** Deletes a waiting expense. */
internal val deleteWaitingExpense: suspend (AppGraph, ExpenseEntity) -> Unit = { graph, e ->
    graph.repo.deleteExpense(e.id)
}
