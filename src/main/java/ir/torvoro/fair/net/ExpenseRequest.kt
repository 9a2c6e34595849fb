/*
 * Posts an expense to the relay's v1/expense endpoint as a multipart form and decodes the
 * ExpenseResponse. Currency and lang are always sent, and the expense itself can come as text, as
 * an AAC recording, or both.
 */
package ir.torvoro.fair.net

import ir.torvoro.fair.data.settings.ServerConfig
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

suspend fun RelayClient.expenseRequest(
    config: ServerConfig, token: String,
    currency: String, lang: String,
    text: String?, audio: File?,
): ExpenseResponse {
    val mp = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("currency", currency)
        .addFormDataPart("lang", lang)
    // Neither text nor audio is required, so a call with both absent still posts only currency and
    // lang.
    if (!text.isNullOrBlank()) mp.addFormDataPart("text", text)
    if (audio != null) mp.addFormDataPart("file", audio.name, audio.asRequestBody("audio/aac".toMediaType()))
    val body = mp.build()
    val req = Request.Builder().url(endpoint(config, "v1/expense").build()).auth(token).post(body).build()
    return json.decodeFromString(ExpenseResponse.serializer(), send(req, 50))
}
