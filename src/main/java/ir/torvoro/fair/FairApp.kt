/*
 * Creates the app's notification channels at process start, then builds and starts the shared
 * `AppGraph`. It also acts as Coil's singleton image-loader factory.
 */
package ir.torvoro.fair

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.video.VideoFrameDecoder

import ir.torvoro.fair.i18n.L
import ir.torvoro.fair.i18n.t

class FairApp : Application(), SingletonImageLoader.Factory {

    companion object {
        const val CHANNEL_RECORDING = "recording"   // recording of a conversation
        const val CHANNEL_FILES = "files"           // saving files
        const val CHANNEL_READY = "ready"

        /** Old channel id; deleted on startup. */
        private const val OLD_CHANNEL_SYNC = "sync"
    }

    /**
     * This is assigned only in `onCreate`, so reading it before then throws
     * `UninitializedPropertyAccessException`. Callers outside this class can read it but never
     * replace it.
     */
    lateinit var graph: AppGraph
        private set

    override fun onCreate() {
        super.onCreate()
        // `L.startup` runs before the `t()` calls below that supply the channel names.
        L.startup(this)
        // Creating a channel whose id already exists does not reset the importance the user may
        // have changed. This makes running these calls on every launch harmless.
        val nm = getSystemService(NotificationManager::class.java)
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_RECORDING, t("ضبط مکالمه"), NotificationManager.IMPORTANCE_LOW))
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_FILES, t("ذخیره\u0654 فایل\u200cها"), NotificationManager.IMPORTANCE_MIN))
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_READY, t("آمادگی سفر"), NotificationManager.IMPORTANCE_DEFAULT))
        // The old "sync" channel is removed on every launch. Deleting an id that is already gone
        // has no effect.
        nm.deleteNotificationChannel(OLD_CHANNEL_SYNC)

        // The graph is built only after the channels exist, so any notification it posts has a
        // channel to use.
        graph = AppGraph(this)
        graph.start()
    }

    /**
     * Registers the video-frame decoder so Coil can load frames out of videos.
     */
    override fun newImageLoader(context: Context): ImageLoader =
        ImageLoader.Builder(context)
            .components { add(VideoFrameDecoder.Factory()) }
            .build()
}
