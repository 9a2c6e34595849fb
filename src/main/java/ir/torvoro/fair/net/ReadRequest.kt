/*
 * Posts an image to the relay's v1/read endpoint as a multipart form with mode and target fields,
 * then decodes the ReadResponse.
 */
package ir.torvoro.fair.net

import ir.torvoro.fair.data.settings.ServerConfig
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

suspend fun RelayClient.readRequest(
    config: ServerConfig, token: String,
    mode: String, target: String, image: File,
): ReadResponse {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("mode", mode)
        .addFormDataPart("target", target)
        .addFormDataPart("file", image.name, image.asRequestBody("image/jpeg".toMediaType()))
        .build()
    val req = Request.Builder().url(endpoint(config, "v1/read").build()).auth(token).post(body).build()
    return json.decodeFromString(ReadResponse.serializer(), send(req, 60))
}
