/*
 * Creates a job on the relay by posting kind, JSON-encoded params and an optional file to v1/jobs.
 * The reply arrives wrapped in an envelope, and only the job inside it is returned.
 */
package ir.torvoro.fair.net

import ir.torvoro.fair.data.settings.ServerConfig
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request

// Submits a job; the file part is only sent when both `file` and `mime` are given.
suspend fun RelayClient.submitJobRequest(
    config: ServerConfig, token: String,
    kind: String, params: JobParams, idempotencyKey: String,
    file: File?, mime: String?,
): JobDto {
    val mp = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("kind", kind)
        .addFormDataPart("params", json.encodeToString(JobParams.serializer(), params))
    if (file != null && mime != null)
        // FileRangeBody is given offset 0 and the file's full length, so the whole file is
        // uploaded.
        mp.addFormDataPart("file", file.name, FileRangeBody(file, 0L, file.length(), mime.toMediaType()))
    val body = mp.build()
    val req = Request.Builder().url(endpoint(config, "v1/jobs").build()).auth(token)
        .header("Idempotency-Key", idempotencyKey).post(body).build()
    // The response body is a JobEnvelope, and only its job field is returned.
    return json.decodeFromString(JobEnvelope.serializer(), send(req)).job
}
