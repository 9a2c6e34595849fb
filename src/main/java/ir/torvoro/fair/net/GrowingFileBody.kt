package ir.torvoro.fair.net

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * A request body whose file is STILL BEING WRITTEN. Its length is unknown, so it is sent
 * chunked while the file grows. finish() gives the final length and lets the upload end;
 * abandon() makes the upload fail with "turn dropped".
 */
internal class GrowingFileBody(
  private val file: File,
  private val type: MediaType,
) : RequestBody() {
  @Volatile
  private var total = -1L

  @Volatile
  private var dropped = false

  @Volatile
  var sent = false
    private set

  @Volatile
  var lastWriteAt = now()
    private set

  fun finish(length: Long) {
    total = length
  }

  fun abandon() {
    dropped = true
  }

  override fun contentType() = type

  override fun contentLength() = -1L

  override fun isOneShot() = true

  override fun writeTo(sink: BufferedSink) {
    val started = now()
    RandomAccessFile(file, "r").use { raf ->
      val buf = ByteArray(16 * 1024)
      var written = 0L
      while (true) {
        if (dropped) throw IOException("turn dropped")
        // Read total once per pass so the size and the break test agree.
        val end = total
        val size = if (end < 0) raf.length() else end
        val left = size - written
        if (left > 0) {
          val read = raf.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
          if (read < 0) throw IOException("turn clip shrank")
          sink.write(buf, 0, read)
          // Flush each chunk so bytes leave while the file still grows.
          sink.flush()
          written += read
          lastWriteAt = now()
        } else if (end >= 0) {
          break
        } else {
          // Timed from upload start, not from the last write, and checked only while waiting on
          // finish().
          if (now() - started > MAX_MS) throw IOException("turn never ended")
          Thread.sleep(40)
        }
      }
    }
    // Set only after the whole body went out without an exception.
    sent = true
  }

  companion object {
    // Longest time since the upload started that a turn may stay open before it gives up.
    private const val MAX_MS = 10 * 60 * 1000L

    /**
     * nanoTime is monotonic, so wall-clock changes can't trip the timeout.
     */
    fun now() = System.nanoTime() / 1_000_000L
  }
}
