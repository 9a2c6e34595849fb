package ir.torvoro.fair.ui.media

import android.net.Uri

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import java.io.File

/** Plays local files through [exo] and tracks which file is currently loaded. */
class ScreenPlayer(val exo: ExoPlayer) {
    /**
     * Compose state, so UI that reads it recomposes; only play changes it.
     */
    var current by mutableStateOf<File?>(null)
        private set

    fun play(file: File) {
        // If the same file is already loaded, just toggle/resume.
        if (current == file && exo.playbackState != Player.STATE_ENDED) {
            if (exo.isPlaying) exo.pause() else exo.play()
            return
        }
        current = file
        exo.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
        exo.prepare()
        exo.play()
    }
}
