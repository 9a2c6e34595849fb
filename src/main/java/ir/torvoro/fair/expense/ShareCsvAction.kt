/*
 * Binds a context and the graph so a CSV share can run later with no arguments, by suspending on
 * shareCsv.
 */
package ir.torvoro.fair.expense

import android.content.Context
import ir.torvoro.fair.AppGraph

internal class ShareCsvAction(
    private val context: Context,
    private val graph: AppGraph,
) {
    suspend operator fun invoke() = shareCsv(context, graph)
}
