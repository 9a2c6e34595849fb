package ir.torvoro.fair.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import ir.torvoro.fair.i18n.t
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream

/** Document pages from photos: each a JPEG, upright and at most [MAX_SIDE] px, then one PDF. */
object DocPages {
    private const val MAX_SIDE = 2400

    /** One page: its JPEG bytes and pixel size. */
    class Page(val jpeg: ByteArray, val width: Int, val height: Int)

    /**
     * A photo that is already upright and small enough is kept byte for byte; any other is turned
     * upright, scaled down and encoded again.
     */
    fun prepare(photo: File): Page {
        val bytes = photo.readBytes()
        val rotation = ExifInterface(photo.path).rotationDegrees
        val (w, h) = jpegSize(bytes)
        if (rotation == 0 && w in 1..MAX_SIDE && h in 1..MAX_SIDE) return Page(bytes, w, h)
        var sample = 1
        while (maxOf(w, h) / (sample * 2) >= MAX_SIDE) sample *= 2
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException(t("تصویر خوانده نشد"))
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(decoded.width, decoded.height))
        val m = Matrix().apply { postScale(scale, scale); postRotate(rotation.toFloat()) }
        val upright = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, m, true)
        val out = ByteArrayOutputStream()
        upright.compress(Bitmap.CompressFormat.JPEG, 88, out)
        return Page(out.toByteArray(), upright.width, upright.height)
    }

    /** A PDF with one A4-wide page per image; the JPEGs are embedded as they are (DCTDecode). */
    fun writePdf(pages: List<Page>, out: OutputStream) {
        var at = 0L
        val offsets = mutableListOf<Long>()
        fun put(b: ByteArray) { out.write(b); at += b.size }
        fun put(s: String) = put(s.toByteArray(Charsets.ISO_8859_1))
        fun obj(body: String, stream: ByteArray? = null) {
            offsets += at
            put("${offsets.size} 0 obj\n$body\n")
            if (stream != null) { put("stream\n"); put(stream); put("\nendstream\n") }
            put("endobj\n")
        }
        put("%PDF-1.4\n")
        // Objects: 1 catalog, 2 page tree, then page, image and contents for each page.
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${3 + it * 3} 0 R" }}] /Count ${pages.size} >>")
        pages.forEachIndexed { i, p ->
            val n = 3 + i * 3
            val pw = 595
            val ph = maxOf(1, pw * p.height / maxOf(1, p.width))
            val colors = when (jpegComponents(p.jpeg)) { 1 -> "/DeviceGray"; 4 -> "/DeviceCMYK"; else -> "/DeviceRGB" }
            val draw = "q $pw 0 0 $ph 0 0 cm /Im0 Do Q".toByteArray(Charsets.ISO_8859_1)
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $pw $ph] /Resources << /XObject << /Im0 ${n + 1} 0 R >> >> /Contents ${n + 2} 0 R >>")
            obj("<< /Type /XObject /Subtype /Image /Width ${p.width} /Height ${p.height} /ColorSpace $colors " +
                "/BitsPerComponent 8 /Filter /DCTDecode /Length ${p.jpeg.size} >>", p.jpeg)
            obj("<< /Length ${draw.size} >>", draw)
        }
        val xref = at
        put("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { put("%010d 00000 n \n".format(it)) }
        put("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.flush()
    }

    /** Width and height from the JPEG's start-of-frame segment; (0, 0) when there is none. */
    private fun jpegSize(b: ByteArray): Pair<Int, Int> =
        sof(b)?.let { s -> u16(b, s + 7) to u16(b, s + 5) } ?: (0 to 0)

    private fun jpegComponents(b: ByteArray): Int = sof(b)?.let { b[it + 9].toInt() and 0xFF } ?: 3

    /** The offset of the first SOFn marker, walking the segments after SOI. */
    private fun sof(b: ByteArray): Int? {
        var i = 2
        while (i + 9 < b.size && b[i].toInt() and 0xFF == 0xFF) {
            val marker = b[i + 1].toInt() and 0xFF
            if (marker in 0xC0..0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) return i
            i += 2 + u16(b, i + 2)
        }
        return null
    }

    private fun u16(b: ByteArray, i: Int) = (b[i].toInt() and 0xFF shl 8) or (b[i + 1].toInt() and 0xFF)
}
