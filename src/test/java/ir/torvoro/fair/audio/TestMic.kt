package ir.torvoro.fair.audio

import android.media.MediaRecorder
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * The phone's microphone under Robolectric: like a real MediaRecorder it creates its output file
 * when prepared, and it reports [level] as the loudness it hears. What is "said" is written into
 * that file by the test ([say]).
 */
@Implements(MediaRecorder::class)
class TestMic : ShadowMediaRecorder() {
    @Implementation
    public override fun prepare() {
        super.prepare()
        File(outputPath).apply { parentFile?.mkdirs() }.createNewFile()
    }

    @Implementation
    protected fun getMaxAmplitude(): Int = level

    companion object {
        @Volatile var level = 0
    }
}

/**
 * An AAC-ADTS clip (16 kHz mono, 64 ms a frame) of [seconds] whose frame at [at] seconds carries
 * [words] as UTF-8: what the relay stand-in "hears" in it.
 */
fun adtsClip(words: String, seconds: Double = 1.0, at: Double = 0.0): ByteArray {
    val frames = maxOf(1, Math.round(seconds * 16000 / 1024).toInt())
    val spoken = (at * 16000 / 1024).toInt()
    val out = java.io.ByteArrayOutputStream()
    repeat(frames) { i ->
        val payload = if (i == spoken) words.toByteArray(Charsets.UTF_8) else ByteArray(57)
        val len = payload.size + 7
        out.write(byteArrayOf(
            0xFF.toByte(), 0xF1.toByte(), 0x60, (0x40 or ((len shr 11) and 3)).toByte(),
            ((len shr 3) and 0xFF).toByte(), (((len and 7) shl 5) or 0x1F).toByte(), 0xFC.toByte(),
        ))
        out.write(payload)
    }
    return out.toByteArray()
}

/** Speaks [words] into this file, the one the app records to now. */
fun File.say(words: String, seconds: Double = 1.0, at: Double = 0.0) = appendBytes(adtsClip(words, seconds, at))
