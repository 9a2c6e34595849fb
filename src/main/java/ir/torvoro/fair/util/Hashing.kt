package ir.torvoro.fair.util

import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest

/** SHA-256 digests as lower-case hex (S3 request signing). */
object Hashing {
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    fun sha256Hex(bytes: ByteArray): String = toHex(MessageDigest.getInstance("SHA-256").digest(bytes))

    fun sha256Hex(file: File): String = sha256Hex(file, 0L, file.length())

    /** The digest of [length] bytes of [file] from [offset], read in blocks. */
    fun sha256Hex(file: File, offset: Long, length: Long): String {
        val md = MessageDigest.getInstance("SHA-256")
        RandomAccessFile(file, "r").use { f ->
            f.seek(offset)
            val buf = ByteArray(64 * 1024)
            var left = length
            while (left > 0) {
                val n = f.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
                if (n < 0) break
                md.update(buf, 0, n)
                left -= n
            }
        }
        return toHex(md.digest())
    }
}
