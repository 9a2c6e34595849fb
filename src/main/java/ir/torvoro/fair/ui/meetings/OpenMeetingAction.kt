/*
 * Zero-argument callback that opens a meeting by passing its row's booth id.
 */
package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.data.db.MeetingRow

internal class OpenMeetingAction(private val openMeeting: (String) -> Unit, private val row: MeetingRow) :
    () -> Unit {
    override fun invoke() {
        openMeeting(row.booth.id)
    }
}
