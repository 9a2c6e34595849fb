/*
 * Binds context, title and digest into a no-argument callback whose invocation forwards them
 * unchanged to shareTranscript.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import ir.torvoro.fair.data.MeetingDigest

/** Shares the meeting transcript. */
internal class ShareTranscriptAction(
    private val context: Context,
    private val title: String,
    private val digest: MeetingDigest
) : () -> Unit {
    override fun invoke() {
        shareTranscript(context, title, digest)
    }
}
