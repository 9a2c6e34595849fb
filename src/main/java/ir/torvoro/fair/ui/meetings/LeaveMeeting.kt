package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.BoothEntity

/** Quitting ends any recording in progress, drops the meeting, and goes back. */
suspend fun leaveMeeting(
    recording: Boolean,
    graph: AppGraph,
    m: BoothEntity,
    back: () -> Unit,
) {
    // A failing stop is ignored so deletion and back navigation still run.
    if (recording) runCatching { graph.voiceNotes.stop() }
    graph.repo.deleteBooth(m.id)
    back()
}
