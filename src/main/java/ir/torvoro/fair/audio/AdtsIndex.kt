package ir.torvoro.fair.audio

import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Indexes the frames of an ADTS (AAC) file, which may still be growing, so that time ranges can be
 * measured and copied out frame by frame.
 */
class AdtsIndex(private val file: File) {

    /**
     * Start with room for 4096 frames. Both arrays double together when full.
     */
    private var offsets = LongArray(4096)
    private var lengths = IntArray(4096)
    var frameCount = 0; private set
    /** Everything before this point has been read. */
    private var scanned = 0L
    var sampleRate = 16000; private set

    /** AAC moves 1024 samples per frame, which is what turns an index into seconds. */
    val frameMs: Double get() = 1_024.0 * 1_000.0 / sampleRate
    /**
     * At 16000 Hz a frame is 64 ms, so 100 frames give 6400 ms.
     */
    val durationMs: Long get() = (frameCount * frameMs).toLong()

    /**
     * Synchronized because refresh and slice share the arrays, the frame count and the scan
     * position.
     */
    @Synchronized
    fun refresh() {
        if (!file.exists()) return
        RandomAccessFile(file, "r").use { raf ->
            val size = raf.length()
            val header = ByteArray(7)
            var pos = scanned
            // A whole 7-byte header must be present before it can be parsed.
            while (pos + 7 <= size) {
                raf.seek(pos); raf.readFully(header)
                // Sync word 0xFFF with layer 0; anything else and we walked into the middle of a frame.
                if ((header[0].toInt() and 0xFF) != 0xFF || (header[1].toInt() and 0xF6) != 0xF0) { pos++; continue }
                // The 13-bit frame length spans bytes 3 to 5 and counts the header itself, so
                // anything under 7 is invalid.
                val len = ((header[3].toInt() and 0x03) shl 11) or ((header[4].toInt() and 0xFF) shl 3) or ((header[5].toInt() and 0xE0) ushr 5)
                // Breaking leaves scanned at this frame's start, so the next refresh reads it
                // again once the rest is written.
                if (len < 7 || pos + len > size) break // invalid or not yet fully written
                // The rate is taken from the first frame only. Indexes 13 to 15 fall outside the
                // table and become 16000.
                if (frameCount == 0) sampleRate = SAMPLE_RATES.getOrElse((header[2].toInt() ushr 2) and 0x0F) { 16000 }
                if (frameCount == offsets.size) { offsets = offsets.copyOf(offsets.size * 2); lengths = lengths.copyOf(lengths.size * 2) }
                offsets[frameCount] = pos; lengths[frameCount] = len; frameCount++; pos += len
            }
            scanned = pos
        }
    }

    /** Copies the frames that carry [startMs, endMs) into [out] and returns how many were copied. */
    @Synchronized
    @Throws(IOException::class)
    fun slice(startMs: Long, endMs: Long, out: File): Int {
        refresh()
        // Both ends round down to whole frames: at 64 ms, startMs 1000 gives frame 15. If endMs is
        // before startMs, nothing is copied.
        val first = (startMs / frameMs).toInt().coerceIn(0, frameCount)
        val last = (endMs / frameMs).toInt().coerceIn(first, frameCount)
        out.parentFile?.mkdirs()
        RandomAccessFile(file, "r").use { raf ->
            BufferedOutputStream(out.outputStream(), 8192).use { dst ->
                var buf = ByteArray(8192)
                for (i in first until last) {
                    val len = lengths[i]
                    if (buf.size < len) buf = ByteArray(len)
                    raf.seek(offsets[i]); raf.readFully(buf, 0, len); dst.write(buf, 0, len)
                }
            }
        }
        return last - first
    }

    companion object {
        private val SAMPLE_RATES = intArrayOf(96_000, 88_200, 64_000, 48_000, 44_100, 32_000, 24_000, 22_050, 16_000, 12_000, 11_025, 8_000, 7_350)
        /**
         * A fresh index scans the whole file on every call.
         */
        fun durationMs(file: File): Long = AdtsIndex(file).apply { refresh() }.durationMs
    }
}
