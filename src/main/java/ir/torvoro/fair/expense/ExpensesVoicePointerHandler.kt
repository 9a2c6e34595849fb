/*
 * Sends each press on the voice button to voicePressRelease, passing the State holders themselves,
 * so the recording flag and start and stop callbacks are read when the press happens.
 */
package ir.torvoro.fair.expense

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pointer input of the voice button: press-and-hold recording. */
internal class ExpensesVoicePointerHandler(
    private val isRecording: State<Boolean>,
    private val start: State<() -> Unit>,
    private val stop: State<() -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The onPress lambda stays suspended until the finger lifts, so voicePressRelease can time
        // the hold.
        detectTapGestures(
            onPress = { voicePressRelease(isRecording, start, stop) },
        )
    }
}
