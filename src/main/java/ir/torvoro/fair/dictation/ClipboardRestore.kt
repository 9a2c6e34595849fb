package ir.torvoro.fair.dictation

import android.content.ClipData
import android.content.ClipboardManager
import kotlinx.coroutines.delay

/** After a short wait, put the saved clip back, or clear the clipboard when there was none. */
private class ClipboardRestore(
    private val saved: ClipData?,
    private val cm: ClipboardManager,
) {
    suspend fun run() {
        delay(800)
        // Any clipboard error is swallowed, so a failed restore never fails the caller.
        runCatching { if (saved != null) cm.setPrimaryClip(saved) else cm.clearPrimaryClip() }
    }
}
