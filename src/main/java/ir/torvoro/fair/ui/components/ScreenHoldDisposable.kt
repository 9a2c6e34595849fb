/*
 * Serves as the cleanup result of a Compose DisposableEffect, undoing one hold on a view's
 * keep-screen-on flag.
 */
package ir.torvoro.fair.ui.components

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

/** Releases one screen hold; keep-screen-on is turned off only when the last holder is disposed. */
class ScreenHoldDisposable(private val view: View) : DisposableEffectResult {
    override fun dispose() {
        screenHolders -= 1
        // The exact match to zero clears the flag only on the last release: two holders go from 2
        // to 1 (still on), then from 1 to 0 (cleared).
        if (screenHolders == 0) {
            view.keepScreenOn = false
        }
    }
}
