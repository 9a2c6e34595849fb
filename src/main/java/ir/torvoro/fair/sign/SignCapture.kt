/*
 * Gets a sign photo from the camera or the system photo picker, copies it into a cache file,
 * stores it through graph.signs.add and passes the stored path to the caller. The camera route
 * checks or requests CAMERA permission first. openCamera then creates the target file, records its
 * path in saveable state and launches TakePicture, and the result callback reads that path back.
 * The picker route copies the chosen URI on the IO dispatcher. Both routes end in keepPhoto.
 */
package ir.torvoro.fair.sign

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.hasPermissions
import ir.torvoro.fair.ui.components.rememberPermissionRequest
import ir.torvoro.fair.ui.components.toast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Where the photo comes from. */
class SignCapture(val camera: () -> Unit, val gallery: () -> Unit)

/**
 * Capture a sign photo, either a fresh camera shot or one picked with the photo picker, and hand
 * the saved sign's path to [onSaved].
 */
@Composable
fun rememberSignCapture(graph: AppGraph, onSaved: (signPath: String) -> Unit): SignCapture {
    val context = LocalContext.current
    /**
     * Lets the launcher callbacks and keepPhoto's coroutine call the newest onSaved even after
     * recomposition passes in a different lambda.
     */
    val saved = rememberUpdatedState(onSaved)
    /**
     * Saveable so the path survives activity recreation while the camera app is in front;
     * TakePicture returns only a Boolean, so this is the only link back to the file.
     */
    var pendingPhoto by rememberSaveable { mutableStateOf<String?>(null) }
    val takePicture =
        rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            val photo = pendingPhoto?.let(::File) ?: return@rememberLauncherForActivityResult
            pendingPhoto = null
            // A zero-length file counts as failure even when success is true, and failed shots are
            // deleted.
            if (success && photo.length() > 0) keepPhoto(graph, saved, context, photo) else photo.delete()
        }
    val pickPhoto =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult
            // Runs in graph.scope rather than a composition scope, so copying and saving continue
            // if this composable leaves.
            graph.scope.launch(Dispatchers.Main) {
                runCatching {
                    withContext(Dispatchers.IO) {
                        // nanoTime keeps successive picks from sharing one cache name.
                        val tmp = graph.files.cacheFile("sign_${System.nanoTime()}.jpg")
                        graph.files.copyFrom(uri, tmp)
                        tmp
                    }
                }.fold(
                    onSuccess = { tmp -> keepPhoto(graph, saved, context, tmp) },
                    onFailure = { context.toast(t("تصویر خوانده نشد: %s", it.message)) },
                )
            }
        }
    val permission = listOf(Manifest.permission.CAMERA)
    val requestCamera = rememberPermissionRequest(permission) { granted ->
        if (granted) openCamera(graph, { pendingPhoto = it }, takePicture, context)
        else context.toast(t("اجازهٔ دوربین لازم است"))
    }
    /**
     * Permission is requested only when not already held; the grant callback above then opens the
     * camera.
     */
    return SignCapture(
        camera = {
            if (hasPermissions(context, permission)) {
                openCamera(graph, { pendingPhoto = it }, takePicture, context)
            } else {
                requestCamera()
            }
        },
        gallery = {
            pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        },
    )
}

/** Save a picked/captured photo as a sign, hand its path to the caller, then drop the temporary file. */
private fun keepPhoto(graph: AppGraph, saved: State<(String) -> Unit>, context: Context, tmp: File) {
    graph.scope.launch(Dispatchers.Main) {
        // Any exception from add becomes a toast instead of propagating.
        runCatching { graph.signs.add(tmp) }.fold(
            onSuccess = { stored -> saved.value(stored) },
            onFailure = { context.toast(t("عکس ذخیره نشد: %s", it.message)) },
        )
        // Runs after either branch, so the temporary file is removed whether or not storing
        // succeeded.
        tmp.delete()
    }
}

/**
 * Creates a fresh cache file and opens the camera on it, clearing the pending path again if the
 * URI cannot be built or the launch throws.
 */
private fun openCamera(
    graph: AppGraph,
    setPending: (String?) -> Unit,
    launcher: ManagedActivityResultLauncher<Uri, Boolean>,
    context: Context,
) {
    val photo = graph.files.cacheFile("sign_${System.nanoTime()}.jpg")
    // Set before launching so the result callback can locate the file.
    setPending(photo.path)
    runCatching {
        // getUriForFile throws when the file is outside the provider's configured paths, which
        // lands in onFailure.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", photo)
        launcher.launch(uri)
    }.onFailure {
        setPending(null)
        context.toast(t("دوربین باز نشد: %s", it.message))
    }
}
