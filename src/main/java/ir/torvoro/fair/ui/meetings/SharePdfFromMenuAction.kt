/*
 * Behaves like SharePdfAction: the same four values, including possibly null minutes, are captured
 * and forwarded to shareMinutesPdf on each invocation.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.Minutes

/** Shares the minutes as a PDF. */
internal class SharePdfFromMenuAction(
    private val graph: AppGraph,
    private val context: Context,
    private val minutes: Minutes?,
    private val title: String
) : () -> Unit {
    override fun invoke() {
        shareMinutesPdf(graph, context, minutes, title)
    }
}
