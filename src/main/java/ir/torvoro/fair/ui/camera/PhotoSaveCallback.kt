/*
 * Handles the end of a CameraX still capture. On success it stores the photo as an asset, using
 * the file's size on disk. It then updates the shared last-file and count state inside a
 * coroutine. On failure it shows a toast with the exception message.
 */
package ir.torvoro.fair.ui.camera

import android.content.Context
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.toast
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PhotoSaveCallback(
    private val scope: CoroutineScope,
    private val graph: AppGraph,
    private val asset: AssetEntity,
    private val file: File,
    private val last: MutableState<File?>,
    private val count: MutableIntState,
    private val context: Context,
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // The repository insert runs in scope, and last and count change only after it returns, so
        // an insert that throws leaves them untouched.
        scope.launch {
            graph.repo.addAsset(asset.copy(sizeBytes = file.length()))
            last.value = file
            count.intValue = count.intValue + 1
        }
    }

    override fun onError(exception: ImageCaptureException) {
        context.toast(t("عکس ذخیره نشد: %s", exception.message))
    }
}
