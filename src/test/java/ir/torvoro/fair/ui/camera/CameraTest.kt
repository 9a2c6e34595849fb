/*
 * Tests the booth camera end to end under Robolectric, without any real capture. The activity is
 * opened with both permissions granted and CameraX's default configuration registered. Document
 * mode receives three JPEG pages through a faked gallery result, and the test checks the page
 * count on screen, in the repository and in the PDF. In photo and video mode the save callbacks
 * are called directly with files made by `graph.repo.newAsset`. They share the `last` and `count`
 * state, and the test then checks the stored size and duration.
 */
package ir.torvoro.fair.ui.camera

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.impl.MetadataHolderService
import androidx.camera.core.ImageCapture
import androidx.camera.video.AudioStats
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.OutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoRecordEvent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import ir.torvoro.fair.graph
import ir.torvoro.fair.jpegWithText
import ir.torvoro.fair.ui.booth.openNewBooth
import ir.torvoro.fair.ui.home.fab
import ir.torvoro.fair.ui.reach
import ir.torvoro.fair.ui.until
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.signedOutAtStart
import ir.torvoro.fair.ui.mainActivityRule
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * J10, the app's camera at a booth. Robolectric has no camera device for CameraX, so no shot is
 * taken here: the screen opens, document mode takes its pages from the gallery, and the photo and
 * video shots are handed to the callbacks CameraX calls once a file is written.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h891dp") // a phone's height: what is tapped is in view
class CameraTest {
    /**
     * Order 0 applies the signed-out state before the order-1 rule launches the activity.
     */
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    @get:Rule(order = 1)
    val rule = mainActivityRule()

    @Test
    fun aBrochureOfSeveralPagesIsSavedFromDocumentModeAndPhotosAndVideosAreSavedToTheBooth() {
        // Granted on the shadow application before the camera is opened below.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Must run before the camera screen starts CameraX, because the config provider is read
        // from this service metadata.
        cameraXAsOnAPhone()
        val boothId = rule.openNewBooth().id

        // No scanner module here: the brochure's camera button opens the app's camera in document mode.
        rule.reach("بروشور")
        // Index 1 picks the second node whose text contains "دوربین", so this depends on the order
        // of matches on screen.
        rule.onAllNodesWithText("دوربین", substring = true)[1].performScrollTo().performClick()
        rule.seen("بروشور · 0 صفحه")
        // Each page carries its own text, so the three files differ.
        val pages = (1..3).map { n -> File(graph.context.cacheDir, "page$n.jpg").apply { writeBytes(jpegWithText("page $n")) } }
        rule.onNodeWithContentDescription("از گالری").performClick()
        // The gallery button started an activity for result; feeding the result back needs this
        // captured request.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        val picked = Intent().apply {
            // A multiple pick comes back as ClipData: the first URI creates the clip and the other
            // two are appended, so the pages stay in order 1, 2, 3.
            clipData = ClipData.newRawUri(null, Uri.fromFile(pages[0])).apply { pages.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
        }
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, picked)
        // Saving the brochure finishes asynchronously, so this waits until the booth has an asset
        // before checking.
        rule.until { runBlocking { graph.repo.assetsForBooth(boothId) }.isNotEmpty() }
        rule.seen("بروشور · 3 صفحه")
        val brochure = runBlocking { graph.repo.assetsForBooth(boothId) }.single()
        assertEquals(3, brochure.pageCount)
        // ISO_8859_1 maps each byte to one char, so binary image data cannot break the search for
        // the page tree's "/Count 3 ".
        assertTrue("/Count 3 " in graph.files.resolve(brochure.path).readText(Charsets.ISO_8859_1))

        // Photo and video mode.
        rule.fab("عکس و فیلم")
        rule.seen("0 مورد")
        rule.seen("فیلم")
        val booth = runBlocking { graph.repo.booth(boothId) }!!
        // The state the callbacks update: the last saved file and the number of items saved.
        val last = mutableStateOf<File?>(null)
        val count = mutableIntStateOf(0)
        val (photo, photoFile) = graph.repo.newAsset(booth.eventId, boothId, "photo", "image/jpeg", "jpg")
        photoFile.writeBytes(jpegWithText("booth"))
        // Calls the callback as CameraX would once the file is written; the bytes were written
        // first so the file has its final length.
        PhotoSaveCallback(graph.scope, graph, photo, photoFile, last, count, graph.context)
            .onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(photoFile)))
        // The photo save is launched on `graph.scope`, so this waits. The video save below is a
        // suspend call run under runBlocking, so `count` is already 2 after it.
        rule.until { count.intValue == 1 }
        val (video, videoFile) = graph.repo.newAsset(booth.eventId, boothId, "video", "video/mp4", "mp4")
        videoFile.writeBytes(ByteArray(4096) { 7 })
        // 2_500_999_999 ns is stored as 2500 ms (see below), so the leftover 999_999 ns is
        // dropped, not rounded.
        runBlocking { saveVideoAsset(graph, video, videoFile, finalized(videoFile, 2_500_999_999L), last, count) }
        assertEquals(2, count.intValue)
        assertEquals(videoFile, last.value)

        // Keyed by kind; if two assets shared a kind, the later one would replace the earlier in
        // the map.
        val saved = runBlocking { graph.repo.assetsForBooth(boothId) }.associateBy { it.kind }
        assertEquals(photoFile.length(), saved.getValue("photo").sizeBytes)
        assertEquals(listOf(4096L, 2500L), saved.getValue("video").let { listOf(it.sizeBytes, it.durationMs) })
    }

    /**
     * What CameraX's own manifest gives the app on a phone: its default configuration, read from a
     * disabled service that Robolectric leaves out of the app's manifest.
     */
    private fun cameraXAsOnAPhone() = shadowOf(graph.context.packageManager).addOrUpdateService(ServiceInfo().apply {
        packageName = graph.context.packageName
        name = MetadataHolderService::class.java.name
        enabled = false
        // Inside apply, `name` is the ServiceInfo name set just above, so the key is the service
        // class name plus ".DEFAULT_CONFIG_PROVIDER"; swapping these lines would change the key.
        metaData = Bundle().apply { putString("$name.DEFAULT_CONFIG_PROVIDER", Camera2Config.DefaultProvider::class.java.name) }
    })

    /** The Finalize event CameraX's recorder sends at the end of a recording (its factories are package-private). */
    private fun finalized(file: File, nanos: Long): VideoRecordEvent.Finalize {
        // The factories are not public, so each one is fetched by exact signature and made
        // accessible.
        fun method(c: Class<*>, name: String, vararg types: Class<*>) = c.getDeclaredMethod(name, *types).apply { isAccessible = true }
        // `Int::class.java` and `Long::class.java` are the primitive classes, which must match the
        // declared parameter types for the lookup to succeed.
        val audio = method(AudioStats::class.java, "of", Int::class.java, Throwable::class.java, Double::class.java, Long::class.java)
            .invoke(null, AudioStats.AUDIO_STATE_ACTIVE, null, 0.0, 0L)
        // Takes the recording length in nanoseconds and the file's current length in bytes.
        val stats = method(RecordingStats::class.java, "of", Long::class.java, Long::class.java, AudioStats::class.java)
            .invoke(null, nanos, file.length(), audio)
        val results = method(OutputResults::class.java, "of", Uri::class.java).invoke(null, Uri.fromFile(file))
        // The factory is static, so it is invoked on null; the result is cast to the Finalize
        // event the save code expects.
        return method(VideoRecordEvent::class.java, "finalize", OutputOptions::class.java, RecordingStats::class.java, OutputResults::class.java)
            .invoke(null, FileOutputOptions.Builder(file).build(), stats, results) as VideoRecordEvent.Finalize
    }
}
