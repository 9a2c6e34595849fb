/*
 * Same as ShareSummaryAction except that the meeting may be null; a null meeting is passed to
 * shareSummary as is, together with the captured title, digest and startedAt.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import ir.torvoro.fair.data.MeetingDigest
import ir.torvoro.fair.data.db.BoothEntity

/** Shares the meeting summary. */
internal class ShareSummaryFromMenuAction(
    private val context: Context,
    private val title: String,
    private val digest: MeetingDigest,
    private val meeting: BoothEntity?,
    private val startedAt: Long
) : () -> Unit {
    override fun invoke() {
        shareSummary(context, title, digest, meeting, startedAt)
    }
}
