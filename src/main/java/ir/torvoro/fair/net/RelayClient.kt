/*
 * Wraps the relay's HTTP endpoints as suspend functions that build OkHttp requests, send them
 * through the shared client and decode JSON replies with one lenient Json instance. Most calls run
 * inside withFailover, which reads the current settings, puts the last server that succeeded
 * first, and moves on to the next server on network errors or on a RelayException whose tryOther
 * is set. send is what turns non-2xx replies into those exceptions. The two volatile fields
 * preferredUrl and warmedAt are the only mutable state. submitJob returns the URL of the server
 * that answered so that getJob and retryJob go back to it; device login, health, live turns,
 * warm-up and the job calls skip failover.
 */
package ir.torvoro.fair.net

import ir.torvoro.fair.data.settings.ServerConfig
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.i18n.t
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * HTTP calls against the fair relay API (v1) using the app-wide HttpProvider.
 *
 * The server that answered last is tried first; on failure the others are
 * tried in order. Failures surface as [RelayException].
 */
class RelayClient(private val settings: SettingsStore, private val http: HttpProvider) {

    /**
     * Unknown keys in replies are skipped, so extra server fields do not break decoding. With
     * explicitNulls off, null properties are left out when encoding, and absent nullable fields
     * decode as null.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Written only after a withFailover attempt succeeds. It is read by withFailover, turnLive and
     * warmUp to pick the first server. It is volatile because calls run on different coroutines.
     * It starts as null, so until a call succeeds every ordering keeps the configured order.
     */
    @Volatile private var preferredUrl: String? = null

    /**
     * Adds the device token as a Bearer credential. Every call except deviceLogin and warmUp uses
     * it.
     */
    internal fun Request.Builder.auth(token: String): Request.Builder =
        header("Authorization", "Bearer $token")

    internal fun endpoint(server: ServerConfig, path: String): HttpUrl.Builder =
        relayUrl(server, path)

    /** Runs [block] against each configured server (preferred first) until one succeeds. */
    private suspend fun <T> withFailover(
        block: suspend (ServerConfig, String) -> T,
    ): Pair<T, ServerConfig> {
        // Settings are read once per call, so the server list and the token stay fixed across all
        // attempts of that call.
        val s = settings.current()
        if (s.servers.isEmpty()) throw RelayException("no_server", t("هیچ سروری تنظیم نشده"), retryable = false)
        if (s.token.isBlank()) throw RelayException("no_token", t("توکن دستگاه تنظیم نشده"), retryable = false)
        // sortedBy is stable, so only the preferred server moves to the front and the others keep
        // their configured order. For example, with [A, B, C] and B preferred, the order is [B, A,
        // C].
        val ordered = s.servers.sortedBy { if (it.url == preferredUrl) 0 else 1 }
        var lastError: RelayException? = null
        for (server in ordered) {
            try {
                // Only RelayException and IOException are caught. Any other exception from block,
                // such as a decode failure or the rename error in downloadMedia, escapes at once
                // without trying another server.
                val result = block(server, s.token)
                preferredUrl = server.url
                return result to server
            } catch (e: RelayException) {
                lastError = e
                // A RelayException with tryOther false means the other servers would answer the
                // same way, so it is rethrown at once.
                if (!e.tryOther) throw e
            } catch (e: IOException) {
                // Unlike deviceLogin, this overwrites an earlier server's error. If several
                // servers fail, the thrown error is whatever the last one tried produced.
                lastError = RelayException("network", e.message ?: "network error", retryable = true)
            }
        }
        // This fallback is reached only when the loop never ran, which the emptiness check above
        // rules out.
        throw lastError ?: RelayException("network", "unreachable", retryable = true)
    }

    internal suspend fun send(request: Request, timeoutSeconds: Long = 0): String {
        val call = http.client().newCall(request)
        // A timeout of 0 or less leaves the client's default call timeout in place.
        if (timeoutSeconds > 0) call.timeout().timeout(timeoutSeconds, TimeUnit.SECONDS)
        val response = call.await()
        // The body is read in full and the response is closed before the status is checked.
        // response.code and isSuccessful still work after the close.
        val body = response.use { it.body.string() }
        if (!response.isSuccessful) {
            // A reply that is not a valid error envelope, such as an HTML gateway page, leaves
            // error null instead of throwing.
            val error = runCatching {
                json.decodeFromString(ErrorEnvelope.serializer(), body).error
            }.getOrNull()
            // A transient error is a 502, 503 or 504 that carries no JSON envelope, which points
            // to a proxy in front of the relay and not to the relay itself.
            val transient = response.code in setOf(502, 503, 504) && error == null
            // Worked cases. A bare 503 page gives code http_503, retryable true and tryOther true,
            // so failover goes on. A bare 429 gives retryable true but tryOther false, so failover
            // stops. A 400 whose envelope has retryable false stops failover unless its code is in
            // SERVER_SIDE_CONFIG.
            throw RelayException(
                code = error?.code ?: "http_${response.code}",
                message = error?.message?.let { t(it) } ?: "HTTP ${response.code}",
                retryable = error?.retryable ?: (response.code >= 500 || response.code == 429),
                status = response.code,
                // Gateway errors, auth failures and server-side config problems move on to the next server.
                tryOther = transient || response.code == 401 || error?.code in SERVER_SIDE_CONFIG || error?.retryable == true,
            )
        }
        // Successful replies come back as raw text for the caller to decode with its own
        // serializer.
        return body
    }

    /**
     * Targets only the given server, with no failover, and does not check for a blank token. It
     * does not touch preferredUrl.
     */
    suspend fun health(server: ServerConfig, probe: Boolean): HealthResponse {
        val token = settings.current().token
        // probe=1 is added only when the caller asks for it. Otherwise the query string stays
        // empty.
        val url = endpoint(server, "v1/health")
            .apply { if (probe) addQueryParameter("probe", "1") }.build()
        val req = Request.Builder().url(url).auth(token).get().build()
        return json.decodeFromString(HealthResponse.serializer(), send(req))
    }

    /**
     * Exchanges an account + app password for a device token. No token is
     * required yet — this is how the token gets minted. Tries each configured
     * server before giving up.
     */
    suspend fun deviceLogin(account: String, password: String, device: String): DeviceLogin {
        // Only the server list is checked, because no token exists yet at this point.
        val s = settings.current()
        if (s.servers.isEmpty()) throw RelayException("no_server", t("هیچ سروری تنظیم نشده"), retryable = false)
        var lastError: RelayException? = null
        // Servers are tried in configured order, not preferred-first, and a success here does not
        // update preferredUrl.
        for (server in s.servers) {
            try {
                val payload = json.encodeToString(
                    DeviceLoginRequest.serializer(),
                    DeviceLoginRequest(account, password, device),
                )
                // No auth header is set here, since this request is the one that obtains the
                // token.
                val req = Request.Builder()
                    .url(endpoint(server, "v1/auth/device").build())
                    .post(payload.toRequestBody("application/json".toMediaType()))
                    .build()
                return json.decodeFromString(
                    DeviceLogin.serializer(),
                    send(req, timeoutSeconds = 30),
                )
            } catch (e: RelayException) {
                lastError = e
                // Errors that every server would repeat stop the loop right away.
                if (!e.tryOther) throw e
            } catch (e: IOException) {
                // A server that can't be reached does not hide what an earlier one answered, such
                // as a wrong password.
                if (lastError == null) lastError = RelayException("network", e.message ?: "network error", retryable = true)
            }
        }
        throw lastError ?: RelayException("network", "unreachable", retryable = true)
    }

    // ---- Data Safe (v1) ----------------------------------------------------

    suspend fun restorePlan(): RestorePlan = withFailover { server, token ->
        val req = Request.Builder().url(endpoint(server, "v1/data/restore").build()).auth(token).get().build()
        // The restore plan gets a 60 s call timeout. Like every withFailover wrapper below, .first
        // drops the ServerConfig that answered.
        json.decodeFromString(RestorePlan.serializer(), send(req, timeoutSeconds = 60))
    }.first

    /** Account access (credit) for this device. */
    suspend fun access(): AccountAccess = withFailover { server, token ->
        val req = Request.Builder().url(endpoint(server, "v1/data/credit").build()).auth(token).get().build()
        // Uses a 30 s timeout. Errors go through send, so they follow the same failover rules as
        // the other wrappers.
        json.decodeFromString(AccountAccess.serializer(), send(req, timeoutSeconds = 30))
    }.first

    suspend fun nevisaHandoff(): NevisaHandoff = withFailover { server, token ->
        val req = Request.Builder().url(endpoint(server, "v1/handoff").build()).auth(token).get().build()
        // Uses a 60 s timeout. The handoff is decoded from whichever server answered first.
        json.decodeFromString(NevisaHandoff.serializer(), send(req, timeoutSeconds = 60))
    }.first

    /** Usage aggregates computed server-side. */
    suspend fun accountStats(): AccountStats = withFailover { server, token ->
        val req = Request.Builder().url(endpoint(server, "v1/data/stats").build()).auth(token).get().build()
        // Uses a 30 s timeout for the server-computed stats.
        json.decodeFromString(AccountStats.serializer(), send(req, timeoutSeconds = 30))
    }.first

    /**
     * after is the cursor to resume from and limit caps the page at 500 records by default. The
     * call gets 120 s because a full page can be large.
     */
    suspend fun pull(after: Long, limit: Int = 500): PullPage = withFailover { server, token ->
        val url = endpoint(server, "v1/sync/pull")
            .addQueryParameter("after", after.toString())
            .addQueryParameter("limit", limit.toString())
            .build()
        val req = Request.Builder().url(url).auth(token).get().build()
        // The cursor for the next page has to come from the returned PullPage. This method keeps
        // no paging state of its own.
        json.decodeFromString(PullPage.serializer(), send(req, timeoutSeconds = 120))
    }.first

    /**
     * Streams one media object to [dest]. Downloads to a .part file and
     * renames on success so a torn download never looks complete; tries the
     * other servers on network failure; throws RelayException on hard errors.
     */
    suspend fun downloadMedia(assetId: String, dest: File): Unit =
        withFailover { server, token ->
            val req = Request.Builder().url(endpoint(server, "v1/sync/media/$assetId").build())
                .auth(token).get().build()
            // The call is made directly instead of through send, so the body can be streamed to
            // disk without being buffered in memory.
            val call = http.client().newCall(req)
            // Large media gets 15 minutes. The timeout covers the whole call, including the body
            // copy below.
            call.timeout().timeout(15, TimeUnit.MINUTES)
            // The result of mkdirs is not checked. A missing directory shows up later as an
            // IOException when the .part file is opened.
            dest.parentFile?.mkdirs()
            // The .part name is fixed per destination, so a retry on the next server overwrites
            // the partial file left by the previous attempt.
            val part = File(dest.path + ".part")
            val response = call.await()
            response.use {
                if (it.isSuccessful) {
                    // The copy is blocking stream I/O, so it runs on the IO dispatcher instead of
                    // the caller's dispatcher.
                    withContext(Dispatchers.IO) {
                        part.outputStream().use { out -> it.body.byteStream().copyTo(out) }
                    }
                } else {
                    val err = runCatching {
                        json.decodeFromString(ErrorEnvelope.serializer(), it.body.string()).error
                    }.getOrNull()
                    // tryOther is false, so any HTTP error stops failover. Only network
                    // IOExceptions move on to another server. Here 403 counts as retryable, unlike
                    // in send.
                    throw RelayException(
                        err?.code ?: "http_${it.code}",
                        err?.message ?: "HTTP ${it.code}",
                        retryable = it.code >= 500 || it.code == 403,
                        status = it.code,
                        tryOther = false,
                    )
                }
            }
            // error() throws IllegalStateException. withFailover does not catch that, so a failed
            // rename ends the download without trying other servers.
            if (!part.renameTo(dest)) error("rename failed")
        }.first

    /**
     * The batch is encoded as JSON and gets a 120 s timeout.
     */
    suspend fun pushRecords(body: PushRequest): PushResponse = withFailover { server, token ->
        val req = Request.Builder().url(endpoint(server, "v1/sync/push").build()).auth(token)
            .post(json.encodeToString(PushRequest.serializer(), body).toRequestBody("application/json".toMediaType()))
            .build()
        // If a push fails partway, withFailover re-sends the same batch to the next server.
        json.decodeFromString(PushResponse.serializer(), send(req, timeoutSeconds = 120))
    }.first

    /**
     * days defaults to 30. send gets no timeout here, so the client default applies.
     */
    suspend fun usage(days: Int = 30): UsageReport = withFailover { server, token ->
        val url = endpoint(server, "v1/usage")
            .addQueryParameter("days", days.toString()).build()
        val req = Request.Builder().url(url).auth(token).get().build()
        json.decodeFromString(UsageReport.serializer(), send(req))
    }.first

    /**
     * Lists the engines with a 40 s timeout.
     */
    suspend fun engines(): EngineList = withFailover { server, token ->
        val req = Request.Builder().url(endpoint(server, "v1/engines").build()).auth(token).get().build()
        json.decodeFromString(EngineList.serializer(), send(req, timeoutSeconds = 40))
    }.first

    suspend fun translate(
        text: String, source: String, target: String, context: BoothContext?, mode: String = "fair",
    ): TranslateResponse = withFailover { server, token ->
        val payload = json.encodeToString(
            TranslateRequest.serializer(),
            TranslateRequest(text, source, target, context, mode, engine()),
        )
        // The JSON payload is built inside the failover block, so each server attempt gets its own
        // request built from the same values.
        val req = Request.Builder().url(endpoint(server, "v1/translate").build()).auth(token)
            .post(payload.toRequestBody("application/json".toMediaType())).build()
        json.decodeFromString(TranslateResponse.serializer(), send(req, timeoutSeconds = 40))
    }.first

    /**
     * Returns raw audio bytes, so it does its own status handling instead of using send, which
     * returns text.
     */
    suspend fun tts(text: String, lang: String): ByteArray = withFailover { server, token ->
        val payload = json.encodeToString(TtsRequest.serializer(), TtsRequest(text, lang))
        val req = Request.Builder().url(endpoint(server, "v1/tts").build()).auth(token)
            .post(payload.toRequestBody("application/json".toMediaType())).build()
        val call = http.client().newCall(req)
        call.timeout().timeout(40, TimeUnit.SECONDS)
        val response = call.await()
        // Both the status check and bytes() run inside use, so the body is read before the
        // response is closed.
        response.use {
            if (!it.isSuccessful) {
                // The server's message is passed through as is, without the t() call that send
                // applies.
                val err = runCatching { json.decodeFromString(ErrorEnvelope.serializer(), it.body.string()).error }.getOrNull()
                throw RelayException(err?.code ?: "http_${it.code}", err?.message ?: "HTTP ${it.code}", err?.retryable ?: (it.code >= 500), it.code)
            }
            // The whole audio body is held in memory as one array.
            it.body.bytes()
        }
    }.first

    /**
     * Builds the multipart form shared by turn and turnLive. Optional parts are added only when
     * present, and the audio file is added last, so all text fields come before it in the body.
     */
    private suspend fun turnForm(
        name: String,
        audio: RequestBody,
        speaker: String,
        source: String,
        target: String,
        context: BoothContext?,
        history: List<HistoryItem>,
        mode: String,
    ): MultipartBody {
        val engineId = engine()
        return MultipartBody.Builder()
        .setType(MultipartBody.FORM)
            .addFormDataPart("mode", mode)
        .apply { if (engineId != null) addFormDataPart("engine", engineId) }
        .addFormDataPart("speaker", speaker)
        .addFormDataPart("source", source)
        .addFormDataPart("target", target)
        .apply {
            // context and history are sent as JSON strings inside form fields. An empty history
            // list is left out entirely.
            if (context != null) addFormDataPart("context", json.encodeToString(BoothContext.serializer(), context))
            if (history.isNotEmpty()) addFormDataPart("history", json.encodeToString(ListSerializer(HistoryItem.serializer()), history))
        }
        .addFormDataPart("file", name, audio)
        .build()
    }

    /** Full Booth turn in one round trip. */
    suspend fun turn(
        audio: File, speaker: String, source: String, target: String,
        context: BoothContext?, history: List<HistoryItem>, mode: String = "fair",
    ): TurnResponse = withFailover { server, token ->
        val body = turnForm(
            audio.name,
            audio.asRequestBody("audio/aac".toMediaType()),
            speaker, source, target, context, history, mode,
        )
        // Declared as audio/aac whatever the file's real contents are. The 40 s timeout covers the
        // upload as well as the reply.
        val req = Request.Builder().url(endpoint(server, "v1/turn").build()).auth(token)
            .post(body).build()
        json.decodeFromString(TurnResponse.serializer(), send(req, timeoutSeconds = 40))
    }.first

    /**
     * One attempt at the preferred server, no failover: for live uploads,
     * whose GrowingFileBody streams while still being written and cannot be
     * re-sent to another server.
     */
    internal suspend fun turnLive(
        audio: GrowingFileBody,
        name: String,
        speaker: String,
        source: String,
        target: String,
        context: BoothContext?,
        history: List<HistoryItem>,
        mode: String,
    ): TurnResponse {
        // Picks the server the same way withFailover orders them, but only the first one is used.
        val s = settings.current()
        // Unlike withFailover, this checks the server list before the token.
        val server = s.servers.sortedBy { if (it.url == preferredUrl) 0 else 1 }.firstOrNull()
            ?: throw RelayException("no_server", t("هیچ سروری تنظیم نشده"), retryable = false)
        if (s.token.isBlank()) {
            throw RelayException("no_token", t("توکن دستگاه تنظیم نشده"), retryable = false)
        }
        // The growing body can be read only once, so a failure here surfaces to the caller
        // directly and is not retried.
        val body = turnForm(name, audio, speaker, source, target, context, history, mode)
        val req = Request.Builder().url(endpoint(server, "v1/turn").build()).auth(s.token)
            .post(body).build()
        // No timeout is set, so the client default applies. preferredUrl is not updated, even on
        // success.
        return json.decodeFromString(TurnResponse.serializer(), send(req))
    }

    /**
     * Pre-opens the connection to the preferred server so the first turn
     * skips the handshake. Cheap GET against healthz, throttled to once per
     * 20s so mic-toggles don't hammer it. Failures are ignored.
     */
    @Volatile private var warmedAt = 0L
    /**
     * The throttle uses wall-clock milliseconds. For example, calls at 0 s and 15 s skip the
     * second request, while a call at 25 s sends a new one.
     */
    suspend fun warmUp() {
        val now = System.currentTimeMillis()
        if (now - warmedAt < 20_000) return
        // The stamp is set before the request, so a failed warm-up also blocks retries for 20 s.
        warmedAt = now
        val s = settings.current()
        val server = s.servers.sortedBy { if (it.url == preferredUrl) 0 else 1 }.firstOrNull() ?: return
        runCatching {
            // healthz is called without the auth header and its body is never read. Only the
            // connection setup matters here.
            val call = http.client().newCall(Request.Builder().url(endpoint(server, "healthz").build()).get().build())
            call.timeout().timeout(10, TimeUnit.SECONDS)
            call.await().close()
        }
    }

    // ---- Fair Dictate ------------------------------------------------------

    suspend fun submitJob(kind: String, file: File?, mime: String?,
                          params: JobParams, idempotencyKey: String): Pair<JobDto, String> {
        // config is the ServerConfig that answered. Its URL goes back to the caller so the job can
        // be followed on that server.
        val (job, config) = withFailover { server, token ->
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("kind", kind)
                .addFormDataPart("params", json.encodeToString(JobParams.serializer(), params))
                // A conversation job carries its turns in params and sends no file.
                .apply { if (file != null && mime != null) addFormDataPart("file", file.name, file.asRequestBody(mime.toMediaTypeOrNull())) }
                .build()
            // The same idempotencyKey goes with every failover attempt, so a server that honors
            // the header can recognize a repeated submission.
            val req = Request.Builder().url(endpoint(server, "v1/jobs").build()).auth(token)
                .post(body)
                .header("Idempotency-Key", idempotencyKey)
                .build()
            // Only the job is taken from the envelope.
            val env = json.decodeFromString(JobEnvelope.serializer(), send(req))
            env.job
        }
        return job to config.url
    }

    /** Dictation with the personal dictionary and snippets sent in the same call. */
    suspend fun dictate(
        audio: File,
        lang: String,
        style: String,
        kind: String,
        context: String,
        dictionary: List<DictWord>,
        snippets: List<String>,
        model: String? = null,
        translate: String? = null,
    ): DictateResponse = withFailover { server, token ->
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("lang", lang)
            .addFormDataPart("style", style)
            .addFormDataPart("kind", kind)
            .addFormDataPart("context", context)
            .addFormDataPart(
                "dict",
                json.encodeToString(
                    ListSerializer(DictWord.serializer()),
                    dictionary,
                ),
            )
            .addFormDataPart(
                "snippets",
                json.encodeToString(
                    ListSerializer(String.serializer()),
                    snippets,
                ),
            )
        // The optional model and translate parts are added to the builder only when they are
        // non-null.
        if (model != null) body.addFormDataPart("model", model)
        // A target language asks for the dictation translated into it.
        if (translate != null) body.addFormDataPart("translate", translate)
        // The audio is added last, after all text fields. The 180 s timeout below allows for long
        // recordings.
        body.addFormDataPart("file", audio.name, audio.asRequestBody("audio/aac".toMediaTypeOrNull()))
        val req = Request.Builder().url(endpoint(server, "v1/dictate").build()).auth(token)
            .post(body.build()).build()
        json.decodeFromString(DictateResponse.serializer(), send(req, timeoutSeconds = 180))
    }.first

    /** Image read. */
    suspend fun read(
        image: File,
        target: String,
        mode: String = "daily",
    ): ReadResponse = withFailover { server, token ->
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("target", target)
            .addFormDataPart("mode", mode)
            .addFormDataPart(
                "file", image.name,
                image.asRequestBody("image/jpeg".toMediaTypeOrNull()),
            ).build()
        // The image is always labelled image/jpeg, and the call gets 90 s.
        val req = Request.Builder().url(endpoint(server, "v1/read").build()).auth(token)
            .post(body).build()
        json.decodeFromString(ReadResponse.serializer(), send(req, timeoutSeconds = 90))
    }.first

    /** Expense entry from voice or text. */
    suspend fun expense(
        audio: File, text: String, lang: String, currency: String = "CNY",
    ): ExpenseResponse = withFailover { server, token ->
        val b = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("currency", currency)
            .addFormDataPart("lang", lang)
        // Text and audio are each optional. If both are empty or missing, the request carries only
        // currency and lang.
        if (text.isNotEmpty()) b.addFormDataPart("text", text)
        // A missing or zero-length file is left out instead of being sent as an empty part.
        if (audio.exists() && audio.length() > 0)
            b.addFormDataPart("file", audio.name, audio.asRequestBody("audio/aac".toMediaTypeOrNull()))
        // Uses a 60 s timeout. currency defaults to CNY when the caller gives none.
        val req = Request.Builder().url(endpoint(server, "v1/expense").build()).auth(token)
            .post(b.build()).build()
        json.decodeFromString(ExpenseResponse.serializer(), send(req, timeoutSeconds = 60))
    }.first

    /** Retries a job on the server that holds it. */
    suspend fun retryJob(serverUrl: String, jobId: String): JobDto {
        // No failover here: the retry has to reach the server that holds the job.
        val token = settings.current().token
        // If that URL is no longer configured, a bare ServerConfig is built from it, so the call
        // still goes to the original server.
        val server = settings.current().servers.firstOrNull { it.url == serverUrl } ?: ServerConfig(serverUrl)
        // The retry is a POST with an empty body.
        val req = Request.Builder().url(endpoint(server, "v1/jobs/$jobId/retry").build()).auth(token)
            .post(ByteArray(0).toRequestBody())
            .build()
        val env = json.decodeFromString(JobEnvelope.serializer(), send(req))
        return env.job
    }

    /**
     * waitS of 0 means a plain status read. A positive value asks the server to hold the request
     * for up to that many seconds.
     */
    suspend fun getJob(serverUrl: String, jobId: String, waitS: Int = 0): JobDto {
        val token = settings.current().token
        // The job lives on the server that minted it.
        val server = settings.current().servers.firstOrNull { it.url == serverUrl } ?: ServerConfig(serverUrl)
        // The wait parameter is added only when waitS is positive.
        val url = endpoint(server, "v1/jobs/$jobId")
            .apply { if (waitS > 0) addQueryParameter("wait", waitS.toString()) }.build()
        val req = Request.Builder().url(url).auth(token).get().build()
        // The timeout gives the server's wait 20 s of slack. For example, waitS 25 gives a 45 s
        // call, while waitS 0 keeps the client default.
        val env = json.decodeFromString(JobEnvelope.serializer(), send(req, timeoutSeconds = if (waitS > 0) waitS + 20L else 0L))
        // Only the job is returned. The server URL stays with the caller for the next poll.
        return env.job
    }

    /** Engine override; null leaves the choice to the server. */
    private fun engine(): String? = null
}
