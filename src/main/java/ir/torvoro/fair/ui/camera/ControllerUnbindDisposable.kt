/*
 * Unbinds the camera controller from its lifecycle when the owning Compose effect is disposed.
 */
package ir.torvoro.fair.ui.camera

import androidx.camera.view.LifecycleCameraController
import androidx.compose.runtime.DisposableEffectResult

class ControllerUnbindDisposable(
    private val controller: LifecycleCameraController,
) : DisposableEffectResult {
    override fun dispose() {
        controller.unbind()
    }
}
