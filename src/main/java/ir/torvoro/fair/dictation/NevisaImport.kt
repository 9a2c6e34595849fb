/*
 * Pulls the bundles that the Nevisa app left in the account through the relay and merges their
 * words, snippets, typing-app categories, tones and meetings into the local database and settings,
 * reporting progress through a StateFlow. runIfNew calls run only if at least one bundle is
 * unseen. run walks the bundles oldest first and hands each distinct meeting to meeting(), which
 * either builds a new booth with an audio asset or, for a booth already present, defers to
 * attachAudio. Bundles are recorded as seen only after every step has succeeded, so a run that
 * fails leaves them pending. Name-based UUIDs give the same term, cue or meeting the same row id
 * on every run.
 */
package ir.torvoro.fair.dictation

import android.content.Context
import android.content.SharedPreferences
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.FairDatabase
import ir.torvoro.fair.data.db.SnippetEntity
import ir.torvoro.fair.data.db.TypingAppEntity
import ir.torvoro.fair.data.db.WordEntity
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.HttpProvider
import ir.torvoro.fair.net.NevisaMeeting
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.await
import ir.torvoro.fair.work.AiWorker
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Request

/**
 * آوردنِ واژه‌ها، میانبرها، برنامه‌ها، لحن‌ها و جلسه‌هایی که نویسا در حساب گذاشته.
 * خطاها به صورتِ [ImportState.Failed] گزارش می‌شوند.
 */
class NevisaImport(
    private val context: Context,
    private val db: FairDatabase,
    private val repo: Repository,
    private val settings: SettingsStore,
    private val relay: RelayClient,
    private val http: HttpProvider,
) {
    /**
     * Starts as Idle. While it holds Working, both runIfNew and run return at once; each run that
     * gets past the first check ends in Done or Failed.
     */
    private val _state = MutableStateFlow<ImportState>(ImportState.Idle)
    val state: StateFlow<ImportState> = _state

    /** بسته‌هایی که در همین دستگاه گرفته شده‌اند، با کلیدِ دستگاه و زمانِ بسته. */
    private val seen: SharedPreferences =
        context.getSharedPreferences("nevisa_import", Context.MODE_PRIVATE)

    /**
     * For example, device "A" and timestamp 1700 give "v2|A|1700".
     */
    private fun seenKey(device: String, at: Long) = "v2|$device|$at"

    /**
     * فقط وقتی کار می‌کند که بستهٔ تازه‌ای در انتظار باشد؛ وگرنه بی‌صدا.
     */
    suspend fun runIfNew(): Boolean {
        // Returns before contacting the relay, so an import that is already running is not
        // disturbed.
        if (_state.value is ImportState.Working) return false
        val pending = relay.nevisaHandoff().bundles
        if (pending.isEmpty()) return false
        // فقط وقتی پیش می‌رود که دست‌کم یکی تازه باشد.
        if (pending.all { seen.contains(seenKey(it.device, it.at)) }) return false
        run()
        return true
    }

    suspend fun run() {
        if (_state.value is ImportState.Working) return
        try {
            _state.value = ImportState.Working(t("در حال گرفتن از حساب…"))

            // Sorting by timestamp means that, for a term or cue appearing in several bundles, the
            // oldest bundle's version is the one kept.
            val bundles = relay.nevisaHandoff().bundles.sortedBy { it.at }
            if (bundles.isEmpty()) {
                _state.value = ImportState.Failed(
                    t("چیزی از نویسا در حساب نیست: اول در نویسا، تنظیمات ← «انتقال به سفرنگار» را بزنید."),
                )
                return
            }

            var words = 0
            var snippets = 0
            var booths = 0
            var streamsWithoutAudio = 0

            // کلیدهای موجود، یک‌بار؛ هر ورودیِ تازه به آن‌ها افزوده می‌شود.
            val existingWords = db.words().all().map { norm(it.term) }.toMutableSet()
            val existingCues = db.snippets().all().map { norm(it.cue) }.toMutableSet()

            for (bundle in bundles) {
                for (w in bundle.words) {
                    if (!existingWords.add(norm(w.term))) continue
                    // A createdAt of zero or less from the bundle is replaced by the current time.
                    db.words().upsert(
                        WordEntity(
                            id = stableId("word", w.term),
                            term = w.term.trim(),
                            replacement = w.replacement.trim(),
                            createdAt = w.createdAt.takeIf { it > 0 } ?: System.currentTimeMillis(),
                            updatedAt = System.currentTimeMillis(),
                        ),
                    )
                    words++
                }
                // A blank text short-circuits before add, so its cue is not reserved and a later
                // non-blank snippet with the same cue can still be imported. The text is stored
                // untrimmed, but the cue is trimmed.
                for (s in bundle.snippets) {
                    // میانبرِ بی‌متن آورده نمی‌شود.
                    if (s.text.isBlank() || !existingCues.add(norm(s.cue))) continue
                    db.snippets().upsert(
                        SnippetEntity(
                            id = stableId("snippet", s.cue),
                            cue = s.cue.trim(),
                            text = s.text,
                            createdAt = s.createdAt.takeIf { it > 0 } ?: System.currentTimeMillis(),
                            updatedAt = System.currentTimeMillis(),
                        ),
                    )
                    snippets++
                }
                // Apps without a category are ignored, and a category already stored is never
                // overwritten. A missing row is built from the package name and label.
                for (a in bundle.apps) {
                    val cat = a.category ?: continue
                    val cur = db.typingApps().get(a.packageName)
                    if (cur?.category != null) continue
                    db.typingApps().upsert(
                        (cur ?: TypingAppEntity(a.packageName, a.label))
                            .copy(category = cat, updatedAt = System.currentTimeMillis()),
                    )
                }
            }

            // Map plus lets later bundles override earlier ones for the same tone key. When
            // merging into settings, the existing s.tones are added last, so local tones always
            // win: an incoming "formal"→"x" against a local "formal"→"y" keeps "y".
            val tones = bundles.fold(emptyMap<String, String>()) { acc, b -> acc + b.tones }
            settings.update { s ->
                s.copy(tones = tones.filterKeys { it !in s.tones } + s.tones)
            }

            // distinctBy keeps the first occurrence, so an entry from meetings beats a recovered
            // entry with the same id.
            val meetings = (bundles.flatMap { it.meetings } + bundles.flatMap { it.recovered })
                .distinctBy { it.id }
            for ((index, nevisaMeeting) in meetings.withIndex()) {
                _state.value = ImportState.Working(
                    t("در حال آوردن جلسه‌ها (%s از %s)…", index + 1, meetings.size),
                )
                // NO_AUDIO counts both as a meeting and as missing audio. This includes existing
                // booths that only had a remote key attached.
                when (meeting(nevisaMeeting)) {
                    Outcome.ADDED -> booths++
                    Outcome.NO_AUDIO -> { booths++; streamsWithoutAudio++ }
                    Outcome.SKIPPED -> Unit
                }
            }

            // اگر جلسه‌ای آمد، پردازشِ هوشمند صف می‌شود.
            if (meetings.isNotEmpty()) {
                // Enqueued whenever any meeting was listed, even if every one of them was skipped.
                AiWorker.enqueue(context)
            }

            // Reached only after everything above has succeeded. apply() writes the preferences
            // asynchronously.
            seen.edit().apply {
                for (b in bundles) putBoolean(seenKey(b.device, b.at), true)
            }.apply()

            _state.value = ImportState.Done(
                phones = bundles.size,
                words = words,
                snippets = snippets,
                meetings = booths,
                audioMissed = streamsWithoutAudio,
            )
        } catch (e: Exception) {
            // Falls back to the exception's class name when there is no message.
            _state.value = ImportState.Failed(e.message ?: e.javaClass.simpleName)
        }
    }

    private suspend fun meeting(m: NevisaMeeting): Outcome {
        // شناسهٔ پایدار از خودِ جلسه، نه از بسته.
        val boothId = UUID.nameUUIDFromBytes("nevisa-meeting:${m.id}".toByteArray()).toString()
        val streamId = UUID.nameUUIDFromBytes("nevisa-audio:${m.id}".toByteArray()).toString()

        val summary = m.digest?.get("summary")?.jsonPrimitive?.contentOrNull ?: ""
        // An explicit title takes priority; the digest title is used only when the explicit one is
        // blank.
        val title = m.title.ifBlank {
            m.digest?.get("title")?.jsonPrimitive?.contentOrNull ?: ""
        }
        // A digest counts as text even if it is empty.
        val hasText = m.digest != null || m.transcript.isNotBlank()
        // کلیدِ خالی یعنی صدایی در حساب نیست.
        val key = m.audioKey?.takeIf { it.isNotBlank() }

        // نه متنی هست و نه صدایی: چیزی برای ساختن نیست.
        if (!hasText && key == null) return Outcome.SKIPPED

        // همین جلسه را پیش‌تر آورده‌ایم یا نه.
        val alreadyHere = db.booths().get(boothId) != null

        if (alreadyHere) {
            // جلسه پیش‌تر آمده؛ فقط کلیدِ صدا را اگر لازم باشد می‌چسبانیم.
            return attachAudio(streamId, key)
        }

        // A null result from importMeeting skips the meeting without creating an asset.
        val booth = repo.importMeeting(boothId, title, m.startedAt, summary) ?: return Outcome.SKIPPED

        val now = System.currentTimeMillis()
        // capturedAt falls back to the current time when startedAt is zero or less.
        val (stream, dest) = repo.newAsset(
            booth.eventId, booth.id, kind = "meeting",
            mime = "audio/aac", ext = "aac", capturedAt = m.startedAt.takeIf { it > 0 } ?: now,
        )

        var got = false
        // فقط جلسه‌های کوتاه مستقیم دانلود می‌شوند.
        if (m.durationMs in 1..SHORT_MS) {
            val url = m.audioUrl
            if (url != null) {
                got = runCatching { download(url, dest) }.isSuccess
            }
        }

        // Because transcript and title are put after the digest entries, they replace any digest
        // keys with the same names.
        val json = if (hasText) buildJsonObject {
            // همهٔ کلیدهای digest دست‌نخورده می‌مانند.
            m.digest?.forEach { (key, value) -> put(key, value) }
            put("transcript", JsonPrimitive(m.transcript))
            if (title.isNotBlank()) put("title", JsonPrimitive(title))
        }.toString() else null

        // sizeBytes stays 0 when nothing was downloaded.
        val a = stream.copy(
            id = streamId,
            sizeBytes = if (got) dest.length() else 0,
            durationMs = m.durationMs,
            aiStatus = if (json == null) "queued" else "done",
            aiResult = json,
            syncState = if (key != null) "synced" else "elsewhere",
            remoteKey = key,
            finishedAt = System.currentTimeMillis(),
            caption = title,
        )
        // The asset takes the streamId derived above instead of the id from newAsset, so
        // attachAudio can find it again on later runs. Without text, aiStatus "queued" leaves the
        // asset for AI processing.
        repo.addAsset(a)
        // کلیدِ صدا بود ولی فایل نیامد: NO_AUDIO.
        return if (got || key == null) Outcome.ADDED else Outcome.NO_AUDIO
    }

    /**
     * برای جلسه‌ای که پیش‌تر آمده، اگر دارایی نه کلیدِ دوری دارد و نه فایلِ محلی،
     * کلیدِ صدای نویسا را رویش می‌گذارد.
     */
    private suspend fun attachAudio(streamId: String, key: String?): Outcome {
        // Returns SKIPPED when there is no key, the asset is missing or deleted, it already has a
        // remote key, or its local file exists.
        if (key == null) return Outcome.SKIPPED
        val cur = db.assets().get(streamId) ?: return Outcome.SKIPPED
        if (cur.deleted) return Outcome.SKIPPED
        if (!cur.remoteKey.isNullOrBlank()) return Outcome.SKIPPED
        // فایلِ محلی هست؛ کلیدِ بیرونی لازم نیست.
        if (cur.path.isNotBlank() && repo.files.resolve(cur.path).exists()) return Outcome.SKIPPED
        // updatedAt always moves forward even if the clock lags: with a stored 5000 and a clock
        // reading 4990, it becomes 5001.
        db.assets().upsert(
            cur.copy(
                syncState = "synced",
                remoteKey = key,
                updatedAt = maxOf(System.currentTimeMillis(), cur.updatedAt + 1),
            ),
        )
        // NO_AUDIO because only a remote key was attached and no file was fetched.
        return Outcome.NO_AUDIO
    }

    private suspend fun download(url: String, dest: File) {
        dest.parentFile?.mkdirs()
        // Writing to a ".part" file and renaming it afterwards means dest appears only once the
        // body has been fully copied.
        val tmp = File(dest.path + ".part")
        http.client().newCall(Request.Builder().url(url).build()).await().use { res ->
            if (!res.isSuccessful) error("HTTP ${res.code}")
            // The blocking stream copy runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                res.body.byteStream().use { input ->
                    FileOutputStream(tmp).use { output -> input.copyTo(output) }
                }
            }
        }
        // A failed rename throws, and meeting's runCatching turns that into got = false.
        if (!tmp.renameTo(dest)) error("rename failed")
    }

    /** کلیدِ مقایسه: بریده و کوچک‌شده. */
    private fun norm(s: String) = s.trim().lowercase()

    /**
     * The key is normalised, so "Foo " and "foo" both hash "nevisa-word:foo" and share one id,
     * matching the dedup sets in run.
     */
    private fun stableId(kind: String, key: String) =
        UUID.nameUUIDFromBytes("nevisa-$kind:${norm(key)}".toByteArray()).toString()

    private enum class Outcome { ADDED, NO_AUDIO, SKIPPED }

    private companion object {
        /**
         * 600,000 ms is ten minutes.
         */
        const val SHORT_MS = 600_000L
    }
}
