package ir.torvoro.fair.util

import android.graphics.BitmapFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader

/** Reads the QR codes on document pages (ZXing). */
object QrReader {
    private const val MAX_SIDE = 1600

    /** The distinct texts of every QR code found on the pages, in page order. */
    fun read(jpegs: List<ByteArray>): List<String> = jpegs.flatMap { jpeg ->
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        val bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return@flatMap emptyList()
        val pixels = IntArray(bmp.width * bmp.height)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels)))
        try {
            QRCodeMultiReader().decodeMultiple(image).map { it.text }
        } catch (e: NotFoundException) {
            emptyList()
        }
    }.distinct()
}
