package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.AppGraph

/** Makes sure the meetings exist, then names them from their digests. */
internal suspend fun loadMeetings(graph: AppGraph) { graph.repo.ensureMeetings(); graph.repo.nameMeetingsFromDigests() }
