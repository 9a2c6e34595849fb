/*
 * Binds graph, context, possibly null minutes and title into a no-argument callback; invoking it
 * forwards all four, in constructor order, to shareMinutesPdf.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.Minutes

/** Shares the minutes as a PDF. */
internal class SharePdfAction(
    private val graph: AppGraph,
    private val context: Context,
    private val minutes: Minutes?,
    private val title: String
) : () -> Unit {
    override fun invoke() {
        shareMinutesPdf(graph, context, minutes, title)
    }
}
