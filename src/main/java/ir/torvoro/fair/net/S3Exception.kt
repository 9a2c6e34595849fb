package ir.torvoro.fair.net

import java.io.IOException

/** A failed S3 call: HTTP status, error code and message. */
class S3Exception(val status: Int, val code: String, message: String) :
    IOException("S3 $status $code: $message")
