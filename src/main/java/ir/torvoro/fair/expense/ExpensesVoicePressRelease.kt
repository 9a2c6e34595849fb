package ir.torvoro.fair.expense

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.State

/**
 * Press handler of the voice button: a press starts recording unless one is
 * already running; the release stops it if it was already running or the press
 * lasted at least 600 ms.
 */
internal val voicePressRelease: suspend PressGestureScope.(State<Boolean>, State<() -> Unit>, State<() -> Unit>) -> Unit = { isRecording, start, stop ->
    val wasRecording = isRecording.value
    if (!wasRecording) start.value()
    val t0 = System.currentTimeMillis()
    tryAwaitRelease()
    if (wasRecording) stop.value() else if (System.currentTimeMillis() - t0 >= 600) stop.value()
}
