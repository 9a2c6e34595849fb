package ir.torvoro.fair.net

import ir.torvoro.fair.data.settings.S3Config
import ir.torvoro.fair.util.Hashing
import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Minimal S3 client.
 *
 * Auth: AWS Signature V4 (hmac-sha256). Uses path-style URLs:
 * `<endpoint>/<bucket>/<key>`.
 *
 * Two upload strategies:
 *  - small files → single `PUT`.
 *  - larger files → multipart:
 *       1. `CreateMultipartUpload` → UploadId
 *       2. For each chunk of [PART_SIZE] bytes:
 *          `PUT ?partNumber=N&uploadId=X` → ETag
 *       3. `CompleteMultipartUpload` with the collected part list
 */
class S3Client(
    private val http: OkHttpClient,
    private val cfg: S3Config,
    private val clock: () -> Instant = { Instant.now() },
) {

    companion object {
        /** Size of each multipart part. */
        const val PART_SIZE = 8L * 1024 * 1024
        /** Up to this size, just do a single PUT. */
        const val MULTIPART_THRESHOLD = 16L * 1024 * 1024

        private const val EMPTY_SHA256 = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855"

        private val AMZ_DATE = DateTimeFormatter
            .ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC)

        /** Object keys must match this before they are put into a URL. */
        private val SAFE_KEY = Regex("[A-Za-z0-9._~/-]+")

        /** Percent-encodes every byte outside the RFC 3986 unreserved set. */
        fun awsEncode(s: String): String = buildString {
            for (b in s.toByteArray(Charsets.UTF_8)) {
                val c = b.toInt() and 0xFF
                val ch = c.toChar()
                when {
                    ch in 'A'..'Z' || ch in 'a'..'z' || ch in '0'..'9' -> append(ch)
                    ch == '-' || ch == '_' || ch == '.' || ch == '~' -> append(ch)
                    else -> append('%').append("%02X".format(c))
                }
            }
        }

        private fun hmac(key: ByteArray, data: String): ByteArray {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key, "HmacSHA256"))
            return mac.doFinal(data.toByteArray(Charsets.UTF_8))
        }

        /** Tiny regex-based XML scraper; returns the first captured value for [tag]. */
        private fun xmlValue(xml: String, tag: String): String? {
            val m = Regex("<$tag>(.*?)</$tag>", RegexOption.DOT_MATCHES_ALL)
                .find(xml) ?: return null
            return m.groupValues[1]
        }
    }

    private val endpoint: HttpUrl = cfg.endpoint.trimEnd('/').toHttpUrl()

    // ─── URL + signing ─────────────────────────────────────────────────

    /** Build (url, canonicalQueryString) for a path-style request. */
    private fun url(key: String?, query: Map<String, String>): Pair<HttpUrl, String> {
        require(key == null || (SAFE_KEY.matches(key) && !key.startsWith("/"))) { "Unsafe S3 key: $key" }
        val canonicalPath = endpoint.encodedPath.trimEnd('/') + "/" +
            awsEncode(cfg.bucket) + (if (key != null) "/" + key else "")
        val canonicalQuery = query.toSortedMap().entries
            .joinToString("&") { (k, v) -> "${awsEncode(k)}=${awsEncode(v)}" }
        val u = endpoint.newBuilder().encodedPath(canonicalPath)
        if (canonicalQuery.isNotEmpty()) u.encodedQuery(canonicalQuery) else u.query(null)
        return u.build() to canonicalQuery
    }

    private fun hostHeader(url: HttpUrl): String {
        val host = if (url.host.contains(':')) "[${url.host}]" else url.host
        val port = url.port
        return if (port == HttpUrl.defaultPort(url.scheme)) host else "$host:$port"
    }

    private fun signed(method: String, url: HttpUrl, canonicalQuery: String,
                       payloadHash: String, body: RequestBody?): Request {
        val amzDate = AMZ_DATE.format(clock())
        val dateStamp = amzDate.substring(0, 8)
        val headers = sortedMapOf(
            "host" to hostHeader(url),
            "x-amz-content-sha256" to payloadHash,
            "x-amz-date" to amzDate,
        )
        val signedHeaders = headers.keys.joinToString(";")
        val canonRequest = listOf(
            method, url.encodedPath, canonicalQuery,
            headers.entries.joinToString("") { "${it.key}:${it.value}\n" },
            signedHeaders, payloadHash,
        ).joinToString("\n")
        val scope = "$dateStamp/${cfg.region}/s3/aws4_request"
        val stringToSign = "AWS4-HMAC-SHA256\n$amzDate\n$scope\n" +
            Hashing.sha256Hex(canonRequest.toByteArray(Charsets.UTF_8))
        var k = hmac(("AWS4${cfg.secretKey}").toByteArray(Charsets.UTF_8), dateStamp)
        k = hmac(k, cfg.region); k = hmac(k, "s3"); k = hmac(k, "aws4_request")
        val sig = Hashing.toHex(hmac(k, stringToSign))

        return Request.Builder()
            .url(url).method(method, body)
            .header("x-amz-date", amzDate)
            .header("x-amz-content-sha256", payloadHash)
            .header("Authorization",
                "AWS4-HMAC-SHA256 Credential=${cfg.accessKey}/$scope, " +
                "SignedHeaders=$signedHeaders, Signature=$sig")
            .build()
    }

    /** Send and parse S3's `<Error>` body when the status isn't 2xx. */
    private suspend fun execute(request: Request): Pair<Int, Pair<Headers, String>> {
        http.newCall(request).await().use { resp ->
            val body = resp.body.string()
            if (!resp.isSuccessful) {
                throw S3Exception(resp.code,
                    xmlValue(body, "Code") ?: "HTTP${resp.code}",
                    xmlValue(body, "Message") ?: body.take(200))
            }
            // A successful status with an <Error> XML body is treated as failure too.
            if (body.contains("<Error>")) {
                throw S3Exception(resp.code,
                    xmlValue(body, "Code") ?: "Error",
                    xmlValue(body, "Message") ?: "")
            }
            return resp.code to (resp.headers to body)
        }
    }

    // ─── Bucket ────────────────────────────────────────────────────────

    /** True if the bucket is reachable with these credentials, false on 404. */
    suspend fun bucketExists(): Boolean {
        val (u, q) = url(null, emptyMap())
        return try {
            execute(signed("HEAD", u, q, EMPTY_SHA256, null)); true
        } catch (e: S3Exception) {
            if (e.status == 404) false else throw e
        }
    }

    // ─── Objects ───────────────────────────────────────────────────────

    /** Returns Content-Length on success (0 if absent), null if 404. */
    suspend fun head(key: String): Long? {
        val (u, q) = url(key, emptyMap())
        return try {
            val (_, resp) = execute(signed("HEAD", u, q, EMPTY_SHA256, null))
            (resp.first["Content-Length"]?.toLongOrNull() ?: 0L)
        } catch (e: S3Exception) {
            if (e.status == 404) null else throw e
        }
    }

    /** Single-shot PUT of an in-memory body. */
    suspend fun putBytes(key: String, bytes: ByteArray, contentType: String) {
        val (u, q) = url(key, emptyMap())
        val hash = Hashing.sha256Hex(bytes)
        val body = bytes.toRequestBody(contentType.toMediaTypeOrNull())
        execute(signed("PUT", u, q, hash, body))
    }

    /** Single-shot PUT that streams [file] from disk. */
    suspend fun putFile(key: String, file: File, contentType: String) {
        val (u, q) = url(key, emptyMap())
        val body = FileRangeBody(file, 0L, file.length(), contentType.toMediaTypeOrNull())
        execute(signed("PUT", u, q, Hashing.sha256Hex(file), body))
    }

    // ─── Multipart ─────────────────────────────────────────────────────

    /** CreateMultipartUpload — returns the UploadId. */
    suspend fun createMultipart(key: String, contentType: String): String {
        val (u, q) = url(key, mapOf("uploads" to ""))
        val body = ByteArray(0).toRequestBody(contentType.toMediaTypeOrNull())
        val (_, resp) = execute(signed("POST", u, q, EMPTY_SHA256, body))
        return xmlValue(resp.second, "UploadId")
            ?: throw S3Exception(200, "NoUploadId", resp.second.take(200))
    }

    /** Upload one part, read from [file] at [offset] for [length] bytes.
     *  Returns the part with its ETag. */
    suspend fun uploadPart(
        key: String, uploadId: String, number: Int,
        file: File, offset: Long, length: Long,
    ): Part {
        val (u, q) = url(key, mapOf(
            "partNumber" to number.toString(),
            "uploadId" to uploadId,
        ))
        val body = FileRangeBody(file, offset, length, null)
        val (_, resp) = execute(signed("PUT", u, q,
            Hashing.sha256Hex(file, offset, length), body))
        val etag = resp.first["ETag"] ?: throw S3Exception(200, "NoETag", "part $number")
        return Part(number, etag.trim('"'))
    }

    /** CompleteMultipartUpload. [parts] are sent sorted by part number. */
    suspend fun completeMultipart(key: String, uploadId: String, parts: List<Part>) {
        val (u, q) = url(key, mapOf("uploadId" to uploadId))
        val xml = buildString {
            append("<CompleteMultipartUpload>")
            for (p in parts.sortedBy { it.number }) {
                append("<Part><PartNumber>").append(p.number).append("</PartNumber>")
                append("<ETag>\"").append(p.etag).append("\"</ETag></Part>")
            }
            append("</CompleteMultipartUpload>")
        }.toByteArray(Charsets.UTF_8)
        val hash = Hashing.sha256Hex(xml)
        val body = xml.toRequestBody("application/xml".toMediaTypeOrNull())
        execute(signed("POST", u, q, hash, body))
    }

    /** AbortMultipartUpload; failures of the request are ignored. */
    suspend fun abortMultipart(key: String, uploadId: String) {
        val (u, q) = url(key, mapOf("uploadId" to uploadId))
        runCatching {
            execute(signed("DELETE", u, q, EMPTY_SHA256, null))
        }
    }

    /** Uploads [file]: a single PUT up to [MULTIPART_THRESHOLD] bytes, multipart
     *  above that, continuing the upload in [resume] if given.
     *  [onProgress] receives (done, total) at part boundaries. */
    suspend fun upload(
        key: String,
        file: File,
        contentType: String,
        resume: Pair<String, List<Part>>? = null,
        onStart: suspend (uploadId: String) -> Unit = {},
        onPart: suspend (uploadId: String, parts: List<Part>) -> Unit = { _, _ -> },
        onProgress: (done: Long, total: Long) -> Unit = { _, _ -> },
    ) {
        val total = file.length()
        if (total <= MULTIPART_THRESHOLD) {
            putFile(key, file, contentType)
            onProgress(total, total); return
        }
        val uploadId = resume?.first
            ?: createMultipart(key, contentType).also { onStart(it) }
        val collected = resume?.second?.toMutableList() ?: mutableListOf()

        // Stream parts one at a time, skipping parts that are already uploaded.
        val partCount = ((total + PART_SIZE - 1) / PART_SIZE).toInt()
        for (number in 1..partCount) {
            val offset = (number - 1) * PART_SIZE
            val len = minOf(PART_SIZE, total - offset)
            val already = collected.any { it.number == number }
            if (!already) {
                val part = uploadPart(key, uploadId, number, file, offset, len)
                collected += part; onPart(uploadId, collected.toList())
            }
            onProgress(minOf(total, offset + len), total)
        }
        completeMultipart(key, uploadId, collected)
    }

    data class Part(val number: Int, val etag: String)
}
