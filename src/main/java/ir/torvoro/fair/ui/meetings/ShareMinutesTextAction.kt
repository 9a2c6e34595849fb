/*
 * Binds context, title and possibly null minutes into a no-argument callback; a null minutes
 * reaches shareMinutesText unchanged.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import ir.torvoro.fair.data.Minutes

/** Shares the minutes as text. */
internal class ShareMinutesTextAction(
    private val context: Context,
    private val title: String,
    private val minutes: Minutes?
) : () -> Unit {
    override fun invoke() {
        shareMinutesText(context, title, minutes)
    }
}
