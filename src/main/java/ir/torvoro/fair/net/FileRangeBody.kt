package ir.torvoro.fair.net

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Streams one byte range of a file, so a big file can go up in chunks without holding the
 * whole thing in memory.
 */
internal class FileRangeBody(
    private val file: File,
    private val offset: Long,
    private val length: Long,
    private val type: MediaType?,
) : RequestBody() {
    override fun contentType(): MediaType? = type
    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        RandomAccessFile(file, "r").use { raf ->
            raf.seek(offset)
            val buf = ByteArray(64 * 1024)
            var left = length
            while (left > 0) {
                // Reads never pass the range end: a length of 100000 reads 65536, then 34464.
                val read = raf.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
                // Hitting end of file early would send fewer bytes than contentLength promised, so
                // fail instead.
                if (read < 0) throw IOException("File shrank while uploading: ${file.name}")
                sink.write(buf, 0, read)
                left -= read
            }
        }
    }
}
