/*
 * Records a finished video as an asset with its file size and recorded duration. It then updates
 * the shared last-file and count state.
 */
package ir.torvoro.fair.ui.camera

import androidx.camera.video.VideoRecordEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.AssetEntity
import java.io.File

internal suspend fun saveVideoAsset(
    graph: AppGraph,
    asset: AssetEntity,
    file: File,
    event: VideoRecordEvent.Finalize,
    last: MutableState<File?>,
    count: MutableIntState,
) {
    // Integer division truncates: 2,500,000,000 ns becomes 2500 ms.
    val durationMs = event.recordingStats.recordedDurationNanos / 1_000_000
    graph.repo.addAsset(asset.copy(sizeBytes = file.length(), durationMs = durationMs))
    last.value = file
    count.intValue = count.intValue + 1
}
