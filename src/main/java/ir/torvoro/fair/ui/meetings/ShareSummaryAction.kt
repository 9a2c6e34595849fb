/*
 * Binds title, digest, a non-null meeting and its startedAt value into a no-argument callback;
 * every invocation forwards the same captured values to shareSummary.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import ir.torvoro.fair.data.MeetingDigest
import ir.torvoro.fair.data.db.BoothEntity

/** Shares the meeting summary. */
internal class ShareSummaryAction(
    private val context: Context,
    private val title: String,
    private val digest: MeetingDigest,
    private val meeting: BoothEntity,
    private val startedAt: Long
) : () -> Unit {
    override fun invoke() {
        shareSummary(context, title, digest, meeting, startedAt)
    }
}
