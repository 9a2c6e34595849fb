package ir.torvoro.fair.ui.meetings

import androidx.compose.runtime.State
import ir.torvoro.fair.data.MeetingDigest
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.TurnEntity

/** Builds the meeting digest from the booth's current assets and turns. */
internal fun readMeetingDigest(assets: State<List<AssetEntity>>, turns: State<List<TurnEntity>>): MeetingDigest =
    MeetingDigest.of(assets.value, turns.value)
