package ir.torvoro.fair.ui.camera

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File

/**
 * Page files are kept on disk at disposal only while a save is in progress.
 */
class PagesDisposable(
    private val pages: SnapshotStateList<File>,
    private val saving: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        // Unless the pages are being saved, delete their files when leaving.
        if (!saving.value) pages.forEach(File::delete)
    }
}
