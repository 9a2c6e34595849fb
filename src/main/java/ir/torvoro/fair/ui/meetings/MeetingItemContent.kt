package ir.torvoro.fair.ui.meetings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ir.torvoro.fair.data.db.MeetingRow

/** Item content for the meetings list: one card per row, marked when its booth is the live one. */
fun meetingItemContent(items: List<MeetingRow>, live: String?, openMeeting: (String) -> Unit):
    @Composable LazyItemScope.(Int) -> Unit = { i ->
        val row = items[i]
        MeetingCard(row, live == row.booth.id, remember(openMeeting, row) { OpenMeetingAction(openMeeting, row) })
    }
