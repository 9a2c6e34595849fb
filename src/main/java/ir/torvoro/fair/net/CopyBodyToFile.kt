package ir.torvoro.fair.net

import java.io.File
import java.io.FileOutputStream
import okhttp3.Response

// Streams the response body into `part` and returns the number of bytes written.
fun copyBodyToFile(res: Response, part: File): Long =
    res.body.byteStream().use { input ->
        FileOutputStream(part).use { output -> input.copyTo(output) }
    }
