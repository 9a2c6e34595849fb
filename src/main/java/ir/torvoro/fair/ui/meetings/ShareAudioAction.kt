/*
 * Binds context, the audio file list and the title into a no-argument callback that hands them
 * unchanged to shareAudio.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import java.io.File

/** Shares the recorded audio files. */
internal class ShareAudioAction(
    private val context: Context,
    private val audio: List<File>,
    private val title: String
) : () -> Unit {
    override fun invoke() {
        shareAudio(context, audio, title)
    }
}
