/*
 * Encodes text as a UTF-8 QR code with a two-module margin and turns the bit matrix into an opaque
 * black-and-white square Bitmap.
 */
package ir.torvoro.fair.util

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** Renders text as a QR bitmap. */
object QrImage {
    fun render(text: String, size: Int = 720): Bitmap {
        val matrix = QRCodeWriter().encode(
            text,
            BarcodeFormat.QR_CODE,
            size,
            size,
            mapOf(EncodeHintType.MARGIN to 2, EncodeHintType.CHARACTER_SET to "UTF-8")
        )
        // Pixels run row by row: index i is column i % size and row i / size, and set bits turn
        // black.
        val pixels = IntArray(size * size) { i ->
            if (matrix[i % size, i / size]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
