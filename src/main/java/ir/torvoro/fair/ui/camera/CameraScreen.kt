/*
 * The app's own camera for a booth. Photo and video mode save each shot as an asset of the booth
 * at once; a live-interpreting switch listens to the conversation while filming. Document mode
 * (docKind "card" or "brochure", also the fallback of the document scanner) collects several
 * pages, from the camera or the gallery, and saves them as one PDF through saveDocument.
 */
package ir.torvoro.fair.ui.camera

import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ZoomState
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.camera.view.video.AudioConfig
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Hearing
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.Thumb
import ir.torvoro.fair.ui.components.hasPermissions
import ir.torvoro.fair.ui.components.kindLabel
import ir.torvoro.fair.ui.components.rememberPermissionRequest
import ir.torvoro.fair.ui.components.toast
import ir.torvoro.fair.util.Dates
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The most pages one document takes, from the camera, the gallery or the scanner. */
internal const val MAX_PAGES = 10

/**
 * Opens the camera for boothId, or collects document pages when docKind is set. Permission,
 * binding, zoom and mode are separate effects around one LifecycleCameraController. shoot() reads
 * the current mode on each tap. The shutter's enabled flag is the only thing that stops shoot()
 * from running without camera permission, an event, or room for another page.
 */
@Composable
fun CameraScreen(graph: AppGraph, boothId: String, onBack: () -> Unit, docKind: String? = null) {
    val ctx = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val mainExecutor = remember(ctx) { ContextCompat.getMainExecutor(ctx) }
    val booth = remember(boothId) { graph.repo.observeBooth(boothId) }.collectAsStateWithLifecycle(initialValue = null).value
    // Null until the settings load, so the first frames use HD. videoFullHd must be exactly true
    // to pick full HD.
    val fullHd = graph.settings.flow.collectAsStateWithLifecycle(initialValue = null).value?.videoFullHd == true

    // Document mode asks only for the camera; photo and video also ask for the microphone.
    val permissions = if (docKind == null) listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) else listOf(Manifest.permission.CAMERA)
    // Only the camera counts as granted. Without the microphone, video still records, just without
    // sound (see the AudioConfig in shoot).
    var granted by remember { mutableStateOf(hasPermissions(ctx, listOf(Manifest.permission.CAMERA))) }
    val ask = rememberPermissionRequest(permissions) {
        granted = hasPermissions(ctx, listOf(Manifest.permission.CAMERA))
        if (!granted) ctx.toast(t("بدون اجازهٔ دوربین عکس و فیلم ممکن نیست"))
    }
    // Runs once. In photo or video mode, a missing microphone permission alone is enough to show
    // the request, even when the camera is already allowed.
    LaunchedEffect(Unit) { if (!hasPermissions(ctx, permissions)) ask() }

    val controller = remember(ctx) { LifecycleCameraController(ctx) }
    // Keyed on granted, so the controller is bound as soon as camera permission arrives; until
    // then the preview is not shown either.
    DisposableEffect(controller, lifecycleOwner, granted) {
        if (granted) controller.bindToLifecycle(lifecycleOwner)
        ControllerUnbindDisposable(controller)
    }
    var zoom by remember { mutableStateOf<ZoomState?>(null) }
    // observeForever has no lifecycle owner, so the returned disposable has to remove the
    // observer. Each new ZoomState recomposes the zoom text and slider.
    DisposableEffect(controller) {
        val observer = Observer<ZoomState> { zoom = it }
        controller.zoomState.observeForever(observer)
        ZoomObserverDisposable(controller, observer)
    }

    val last = remember { mutableStateOf<File?>(null) }
    val count = remember { mutableIntStateOf(0) }
    var videoMode by remember { mutableStateOf(false) }
    val recording = remember { mutableStateOf<Recording?>(null) }
    var recordedMs by remember { mutableLongStateOf(0L) }
    val conversationStartedHere = remember { mutableStateOf(false) }
    DisposableEffect(Unit) { RecordingDisposable(graph, recording, conversationStartedHere) }
    // The photo and video use cases are never enabled together; switching mode swaps one for the
    // other.
    LaunchedEffect(videoMode) {
        controller.setEnabledUseCases(if (videoMode) CameraController.VIDEO_CAPTURE else CameraController.IMAGE_CAPTURE)
    }
    LaunchedEffect(fullHd) {
        // Re-applied whenever the setting changes. If the device lacks the chosen FHD or HD, the
        // fallback strategy picks a quality relative to SD.
        controller.videoCaptureQualitySelector =
            QualitySelector.from(if (fullHd) Quality.FHD else Quality.HD, FallbackStrategy.lowerQualityOrHigherThan(Quality.SD))
    }

    val pages = remember { mutableStateListOf<File>() }
    val saving = remember { mutableStateOf(false) }
    DisposableEffect(Unit) { PagesDisposable(pages, saving) }
    // A gallery pick does nothing outside document mode or when no image was chosen. Otherwise it
    // is handled on this screen's scope, with MAX_PAGES passed along.
    val pickPages = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        if (docKind != null && uris.isNotEmpty()) {
            scope.launch { pickDocumentPages(graph, uris, MAX_PAGES, pages, docKind, onBack, graph.scope, saving, boothId, ctx) }
        }
    }

    // Shots go under the booth's event; the daily interpreter has no booth, so its shots go to "daily".
    val eventId = booth?.eventId ?: "daily".takeIf { boothId == it }
    // For the daily interpreter, booth stays null, so its assets have no booth. For a real booth,
    // both eventId and this value stay null until the booth loads, which keeps the shutter
    // disabled.
    val assetBoothId = boothId.takeIf { booth != null }

    // Saving runs on the graph's scope, so a shot taken just before leaving is still stored.
    fun shoot() {
        // Document pages go to a cache file named by nanoTime and are added to pages only once
        // written; a failed capture just shows a toast.
        if (docKind != null) {
            val file = graph.files.cacheFile("page_${System.nanoTime()}.jpg")
            controller.takePicture(
                ImageCapture.OutputFileOptions.Builder(file).build(), mainExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(output: ImageCapture.OutputFileResults) { pages.add(file) }
                    override fun onError(exception: ImageCaptureException) { ctx.toast(t("عکس ذخیره نشد: %s", exception.message)) }
                },
            )
            return
        }
        // Outside document mode a shot needs an event; with none, the tap does nothing.
        val ev = eventId ?: return
        if (!videoMode) {
            // newAsset returns the asset and the file it points at. The camera writes into that
            // file, and PhotoSaveCallback finishes the save on graph.scope.
            val (asset, file) = graph.repo.newAsset(ev, assetBoothId, "photo", "image/jpeg", "jpg")
            controller.takePicture(
                ImageCapture.OutputFileOptions.Builder(file).build(), mainExecutor,
                PhotoSaveCallback(graph.scope, graph, asset, file, last, count, ctx),
            )
            return
        }
        // In video mode the shutter toggles: a tap during a recording stops it, and the Finalize
        // event below handles the rest.
        recording.value?.let {
            it.stop()
            recording.value = null
            return
        }
        val (asset, file) = graph.repo.newAsset(ev, assetBoothId, "video", "video/mp4", "mp4")
        // Whether audio is recorded is decided at the start of each recording, from the microphone
        // permission at that moment.
        val audio = AudioConfig.create(hasPermissions(ctx, listOf(Manifest.permission.RECORD_AUDIO)))
        recordedMs = 0
        recording.value = controller.startRecording(FileOutputOptions.Builder(file).build(), audio, mainExecutor) { event ->
            recordedMs = event.recordingStats.recordedDurationNanos / 1_000_000
            if (event is VideoRecordEvent.Finalize) {
                recording.value = null
                // Only an error that left an empty file drops the clip. An error after data was
                // written still saves what was recorded.
                if (event.hasError() && file.length() == 0L) {
                    file.delete()
                    ctx.toast(t("فیلم ذخیره نشد: %s", event.cause?.message))
                } else {
                    graph.scope.launch { saveVideoAsset(graph, asset, file, event, last, count) }
                }
            }
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (granted) {
            AndroidView(
                factory = { PreviewView(it).apply { this.controller = controller } },
                modifier = Modifier.fillMaxSize(),
            )
        }
        Row(
            Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, t("بازگشت"), tint = Color.White) }
            // Document mode shows the kind and page count, a running recording shows its duration,
            // and otherwise count is shown, which the save callbacks receive.
            Text(
                if (docKind != null) t("%s · %s صفحه", kindLabel(docKind), pages.size)
                else if (recording.value != null) "● " + Dates.duration(recordedMs)
                else t("%s مورد", count.intValue),
                color = Color.White,
                modifier = Modifier.weight(1f),
            )
            if (docKind == null) LiveInterpretButton(graph, boothId, conversationStartedHere, ctx)
        }
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Shown once the camera reports a zoom state. The ratio has one decimal, for example
            // 2.0x, while the slider works on the linear 0..1 scale.
            zoom?.let { z ->
                Text("%.1fx".format(z.zoomRatio), color = Color.White)
                Slider(value = z.linearZoom, onValueChange = { controller.setLinearZoom(it) })
            }
            if (docKind == null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Mode taps are ignored during a recording, so the use cases are never
                    // switched underneath it.
                    FilterChip(selected = !videoMode, onClick = { if (recording.value == null) videoMode = false }, label = { Text(kindLabel("photo")) })
                    FilterChip(selected = videoMode, onClick = { if (recording.value == null) videoMode = true }, label = { Text(kindLabel("video")) })
                }
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                if (docKind != null) {
                    // Disabled once MAX_PAGES pages are held.
                    IconButton(onClick = { pickPages.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }, enabled = pages.size < MAX_PAGES) {
                        Icon(Icons.Default.PhotoLibrary, t("از گالری"), tint = Color.White)
                    }
                } else {
                    Thumb(last.value, Modifier.size(56.dp))
                }
                // Red while a recording runs, so the same button reads as stop.
                val shutterColor = if (recording.value != null) MaterialTheme.colorScheme.error else Color.White
                Box(
                    Modifier.size(72.dp).border(4.dp, Color.White, CircleShape).padding(8.dp)
                        .background(shutterColor, CircleShape),
                ) {
                    // Always needs the camera. In document mode it also needs fewer than MAX_PAGES
                    // pages and no save in progress; in photo or video mode it needs an event.
                    IconButton(
                        onClick = { shoot() },
                        enabled = granted && (if (docKind != null) pages.size < MAX_PAGES && !saving.value else eventId != null),
                        modifier = Modifier.fillMaxSize(),
                    ) {}
                }
                if (docKind != null) {
                    // Needs at least one page and no save already in progress.
                    Button(onClick = { finishDoc(docKind, pages, onBack, graph.scope, saving, graph, boothId, ctx) }, enabled = pages.isNotEmpty() && !saving.value) {
                        Icon(Icons.Default.Check, contentDescription = null)
                        Text(t("  ذخیره"))
                    }
                } else {
                    // Same width as the thumbnail, so SpaceBetween keeps the shutter centred.
                    Spacer(Modifier.size(56.dp))
                }
            }
        }
    }
}

/**
 * Saves the pages as one document of [docKind] on [scope] and leaves the camera at once. The page
 * files stay (see PagesDisposable) until the save is over, then they are deleted.
 */
internal fun finishDoc(
    docKind: String,
    pages: SnapshotStateList<File>,
    onBack: () -> Unit,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    graph: AppGraph,
    boothId: String,
    context: Context,
) {
    // Set before the launch, so the shutter and save buttons are disabled at once.
    saving.value = true
    // A copy, so later changes to pages do not reach this save.
    val shots = pages.toList()
    // The given scope outlives the screen. The coroutine runs on the main thread, where the toast
    // and the saving update happen.
    scope.launch(Dispatchers.Main) {
        try {
            saveDocument(graph, boothId, docKind, shots)
        } catch (e: Exception) {
            context.toast(t("ذخیرهٔ سند ناموفق بود: %s", e.message))
        } finally {
            // The page files are deleted whether the save succeeded or failed.
            shots.forEach(File::delete)
            saving.value = false
        }
    }
    // Called right away, not after the save, so the camera closes while the document is still
    // being saved.
    onBack()
}

/**
 * Switches hands-free listening of the conversation on and off while filming; starts a
 * conversation for the booth when none is open (and RecordingDisposable stops it on leaving).
 */
@Composable
private fun LiveInterpretButton(graph: AppGraph, boothId: String, startedHere: MutableState<Boolean>, ctx: Context) {
    val scope = rememberCoroutineScope()
    val active = graph.conversations.state.collectAsStateWithLifecycle().value
    // True only while a conversation exists and is listening.
    val listening = active?.listening == true
    IconButton(onClick = {
        when {
            // Order matters: a tap while listening always turns listening off, before any
            // permission or voice-note check.
            listening -> graph.conversations.setListening(false)
            !hasPermissions(ctx, listOf(Manifest.permission.RECORD_AUDIO)) -> ctx.toast(t("بدون اجازهٔ میکروفون ضبط ممکن نیست"))
            graph.voiceNotes.recordingFor.value != null -> ctx.toast(t("اول ضبط در حال انجام را تمام کنید"))
            else -> scope.launch {
                // A failure in start or setListening only shows a toast.
                runCatching {
                    // An open conversation, even one for another booth, is not restarted;
                    // listening is switched on for it and startedHere is not set.
                    if (graph.conversations.state.value == null) {
                        graph.conversations.start(boothId)
                        startedHere.value = true
                    }
                    graph.conversations.setListening(true)
                }.onFailure { ctx.toast(t("ضبط ممکن نشد: %s", it.message)) }
            }
        }
    }) {
        // Red while listening.
        Icon(
            Icons.Default.Hearing,
            contentDescription = t("ترجمهٔ زنده"),
            tint = if (listening) MaterialTheme.colorScheme.error else Color.White,
        )
    }
}
