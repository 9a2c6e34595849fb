/*
 * Uploads a recorded dictation to the relay's v1/dictate endpoint as a multipart form and decodes
 * the reply into a DictateResponse. Required fields go first, optional fields are added only when
 * they carry content, and the audio part is added last before the request is built.
 */
package ir.torvoro.fair.net

import ir.torvoro.fair.data.settings.ServerConfig
import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

suspend fun RelayClient.dictateRequest(
    config: ServerConfig, token: String,
    lang: String, style: String, kind: String,
    audio: File, context: String?, translate: String?,
    dictionary: List<DictWord>, snippets: List<String>,
): DictateResponse {
    val mp = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("lang", lang)
        .addFormDataPart("style", style)
        .addFormDataPart("kind", kind)
    if (!context.isNullOrBlank()) mp.addFormDataPart("context", context)
    // A translate target equal to lang is left out, so lang "en" with translate "en" sends no
    // translate field.
    if (!translate.isNullOrBlank() && translate != lang) mp.addFormDataPart("translate", translate)
    // Dictionary and snippets are each sent as one JSON array string, cut to their first 300 and
    // 100 entries; an empty list leaves its field out.
    if (dictionary.isNotEmpty())
        mp.addFormDataPart("dictionary", json.encodeToString(ListSerializer(DictWord.serializer()), dictionary.take(300)))
    if (snippets.isNotEmpty())
        mp.addFormDataPart("snippets", json.encodeToString(ListSerializer(String.serializer()), snippets.take(100)))
    // The audio part is always named dictation.aac, whatever the file itself is called.
    val body = mp.addFormDataPart("file", "dictation.aac", audio.asRequestBody("audio/aac".toMediaType())).build()
    val req = Request.Builder().url(endpoint(config, "v1/dictate").build()).auth(token).post(body).build()
    return json.decodeFromString(DictateResponse.serializer(), send(req, 70))
}
