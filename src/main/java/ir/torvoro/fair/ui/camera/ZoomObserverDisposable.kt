/*
 * Detaches a zoom-state observer from the camera controller when the effect is disposed, so it
 * stops receiving ZoomState updates.
 */
package ir.torvoro.fair.ui.camera

import androidx.camera.core.ZoomState
import androidx.camera.view.LifecycleCameraController
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Observer

class ZoomObserverDisposable(
    private val controller: LifecycleCameraController,
    private val observer: Observer<ZoomState>,
) : DisposableEffectResult {
    override fun dispose() {
        controller.zoomState.removeObserver(observer)
    }
}
