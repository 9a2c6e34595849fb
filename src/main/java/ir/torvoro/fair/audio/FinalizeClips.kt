/*
 * Copies each clip's bytes, in list order, into one file, replacing any existing output.
 */
package ir.torvoro.fair.audio

import java.io.File

/** Concatenates [clips] into [out]. */
fun finalizeClips(out: File, clips: List<File>) {
    out.parentFile?.mkdirs()
    out.outputStream().use { sink -> for (clip in clips) clip.inputStream().use { it.copyTo(sink) } }
}
