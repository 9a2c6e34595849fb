/*
 * Holds one fixed text and, when invoked, suspends on the graph's expenses addText with it.
 */
package ir.torvoro.fair.expense

import ir.torvoro.fair.AppGraph

internal class AddTextAction(private val graph: AppGraph, private val text: String) {
    suspend operator fun invoke() = graph.expenses.addText(text)
}
