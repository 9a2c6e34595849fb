/*
 * Turns listening off when the lifecycle stops or this composable leaves composition.
 */
package ir.torvoro.fair.ui.conversation

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LifecycleStartEffect
import ir.torvoro.fair.audio.ConversationController

@Composable
internal fun StopListeningOnDispose(controller: ConversationController) {
    // The Unit key keeps the effect from restarting on recomposition, so a new controller is not
    // picked up.
    LifecycleStartEffect(Unit) {
        onStopOrDispose { controller.setListening(false) }
    }
}
