package ir.torvoro.fair.work

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.room.InvalidationTracker
import androidx.room.withTransaction
import ir.torvoro.fair.data.FileStore
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.ContactEntity
import ir.torvoro.fair.data.db.EventEntity
import ir.torvoro.fair.data.db.ExpenseEntity
import ir.torvoro.fair.data.db.FairDatabase
import ir.torvoro.fair.data.db.SnippetEntity
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.db.TypingAppEntity
import ir.torvoro.fair.data.db.WordEntity
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.dictation.NevisaImport
import ir.torvoro.fair.net.PulledRecord
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.RelayException
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Decodes pulled records: entities as another device pushed them (RecordPush), with absent
 * nullable fields read as null and unknown keys ignored.
 */
internal val cloudJson = Json { ignoreUnknownKeys = true; explicitNulls = false }

/**
 * Keeps this device and the cloud account in step: local changes go up shortly
 * after they happen, remote records come down on a timer, and media bytes are
 * fetched on demand.
 */
class CloudSync(
    private val context: Context,
    private val db: FairDatabase,
    private val files: FileStore,
    private val settings: SettingsStore,
    private val relay: RelayClient,
    private val push: RecordPush,
    private val nevisa: NevisaImport,
    private val scope: CoroutineScope,
) {
    private val prefs = context.getSharedPreferences("cloud", Context.MODE_PRIVATE)
    private val _state = MutableStateFlow(
        CloudState(lastOkAt = prefs.getLong(OK_AT, 0))
    )
    val state: StateFlow<CloudState> = _state

    private val pullLock = Mutex()
    private val mediaLock = Mutex()
    private val changes = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /** Asset ids handed to the last scheduled upload run. */
    @Volatile private var attempted: Set<String> = emptySet()
    /** Current back-off wait; after a failed run this doubles, capped. */
    @Volatile private var uploadWait = UPLOAD_RETRY_MS
    /** The earliest moment the same assets may be handed to another run. */
    @Volatile private var nextUploadAt = 0L
    private var uploadRetry: Job? = null

    private val json = cloudJson

    private companion object {
        const val TAG = "CloudSync"
        const val FOREGROUND_PULL_MS = 60_000L
        const val HEAVY_BYTES = 8L * 1024 * 1024

        /** Retry backoff after an upload run fails to settle. 1 min doubling to 30. */
        const val UPLOAD_RETRY_MS = 60_000L
        const val UPLOAD_RETRY_MAX_MS = 30 * 60_000L
        const val PUSH_AFTER_MS = 3_000L
        const val OK_AT = "ok_at"
        const val AFTER = "after"
        const val EVENT_PICKED = "event_picked"
        val TABLES = arrayOf(
            "events", "booths", "contacts", "assets", "turns",
            "expenses", "dictionary", "snippets", "typing_apps",
        )
    }

    /** Wire up change detection. */
    fun start() {
        db.invalidationTracker.addObserver(object : InvalidationTracker.Observer(TABLES) {
            override fun onInvalidated(tables: Set<String>) {
                // tryEmit never suspends. With a one-slot buffer that drops the oldest, a burst of
                // invalidations collapses into one signal.
                changes.tryEmit(Unit)
            }
        })
        scope.launch {
            // The push runs 3 s after the last change in a burst, not once per change.
            changes.debounce(PUSH_AFTER_MS).collect {
                if (!signedIn()) return@collect
                runCatching { push.run() }.onFailure {
                    PushWorker.enqueue(context)
                }
                uploadMedia()
            }
        }
    }

    private suspend fun signedIn(): Boolean = settings.current().token.isNotBlank()

    /** Poll while the app is open. */
    fun foreground(on: Boolean) {
        // Cancelling first keeps a single poll loop. Calling with true again restarts it, and the
        // restart pulls immediately.
        foregroundJob?.cancel()
        foregroundJob = null
        if (!on) return
        foregroundJob = scope.launch {
            var first = true
            while (isActive) {
                runCatching { pullNow() }
                if (first) {
                    first = false
                    // Once per foreground session, after the first pull.
                    launch { runCatching { uploadMedia() } }
                }
                delay(FOREGROUND_PULL_MS)
            }
        }
    }

    private var foregroundJob: Job? = null

    /** Signed in on this device: start over from the beginning of the account's records. */
    fun onSignedIn() {
        scope.launch {
            push.reset()
            // A cursor of 0 makes the next pull start at the beginning of the account. Clearing
            // the flag lets the event choice run again for this sign-in.
            prefs.edit().putLong(AFTER, 0).remove(EVENT_PICKED).apply()
            runCatching { pullNow() }.onFailure { Log.w(TAG, "first pull failed", it) }
            fetchMedia()
            // What the account archived (the database snapshot and media) comes back too.
            RestoreWorker.enqueue(context)
        }
    }

    fun onSignedOut() {
        prefs.edit().putLong(AFTER, 0).remove(OK_AT).remove(EVENT_PICKED).apply()
        _state.value = CloudState()
    }

    /** Our changes up, then the bytes. A failed record push hands off to the
     * push worker instead of uploading media. */
    suspend fun pushNow() {
        if (!signedIn()) return
        try {
            push.run()
        } catch (e: Exception) {
            PushWorker.enqueue(context)
            return
        }
        uploadMedia()
    }

    /**
     * Hands finished, pending assets to the upload worker. No-op unless signed
     * in and S3 is configured; repeats of the same set wait out the back-off.
     */
    suspend fun uploadMedia() {
        val s = settings.current()
        if (s.token.isBlank() || !s.s3.isComplete) return
        // Only assets with finishedAt set are uploaded. Unfinished ones stay pending.
        val pending = db.assets().pendingSync().filter { it.finishedAt > 0 }

        // An asset whose file is not on this device cannot be uploaded from here.
        val (uploadable, lost) = pending.partition {
            it.path.isNotBlank() && files.resolve(it.path).exists()
        }
        // A missing file with no remote key means the bytes exist only elsewhere. With a remote
        // key, the copy in the cloud counts as synced.
        lost.forEach { db.assets().setSyncState(it.id, if (it.remoteKey.isNullOrBlank()) "elsewhere" else "synced") }
        if (uploadable.isEmpty()) return

        // New assets schedule a run at once; the same set again only after the back-off.
        val now = System.currentTimeMillis()
        val ids = uploadable.mapTo(HashSet()) { it.id }
        // Example: after a run for {a, b}, a new asset c triggers a run at once. {a, b} again
        // waits until nextUploadAt.
        if (ids.any { it !in attempted } || now >= nextUploadAt) {
            attempted = ids
            nextUploadAt = now + uploadWait
            SyncWorker.enqueue(context, false)
        }
    }

    /** A batch run finished. Success resets the back-off and uploads again;
     * failure doubles the wait and schedules one timed re-attempt. */
    fun mediaRunEnded(clean: Boolean) {
        // Any earlier timed retry is dropped, so at most one is outstanding.
        uploadRetry?.cancel()
        if (clean) {
            uploadWait = UPLOAD_RETRY_MS
            // Clearing attempted and nextUploadAt lets the next call schedule a run even for an
            // unchanged set.
            attempted = emptySet()
            nextUploadAt = 0
            scope.launch { runCatching { uploadMedia() } }
        } else {
            // Starting from 1 min, the waits after successive failures are 2, 4, 8 and 16 min,
            // then 30 min from then on (32 is capped to 30).
            uploadWait = (uploadWait * 2).coerceAtMost(UPLOAD_RETRY_MAX_MS)
            nextUploadAt = System.currentTimeMillis() + uploadWait
            uploadRetry = scope.launch {
                // The extra second lands the retry after nextUploadAt, so the same set passes the
                // check in uploadMedia.
                delay(uploadWait + 1_000)
                runCatching { uploadMedia() }
            }
        }
    }

    // --- pull ----------------------------------------------------------------

    /** Pull everything since the stored cursor, one run at a time under [pullLock].
     * Returns the number of records applied. */
    suspend fun pullNow(): Int = pullLock.withLock {
        if (!signedIn()) return 0
        // Taken before the push so the later skip bound cannot reach past local edits made while
        // the push and pull were running.
        val wallBeforePush = System.currentTimeMillis()
        // Our own backlog goes up first.
        val pushedClean = runCatching { push.run() }.isSuccess
        val cursorBefore = prefs.getLong(AFTER, 0)
        // A stored cursor of 0 marks this as a first pull, which is the case after sign-in or
        // sign-out.
        val first = cursorBefore == 0L
        _state.update { it.copy(pulling = true, pulled = 0, firstLoad = first, error = null) }
        var cursor = cursorBefore
        var applied = 0
        var maxSeen = 0L
        var needFiles = false
        try {
            do {
                val page = relay.pull(cursor)
                // Each page is applied in one transaction. If any record throws, the page rolls
                // back and the stored cursor still points at it, so the next run pulls it again.
                db.withTransaction {
                    for (r in page.records) {
                        when (apply(r)) {
                            Applied.NONE -> Unit
                            Applied.ROW -> applied++
                            Applied.NEEDS_FILE -> {
                                applied++
                                needFiles = true
                            }
                        }
                        if (r.updatedAt > maxSeen) maxSeen = r.updatedAt
                    }
                }
                // The cursor moves only after the page's transaction has committed.
                cursor = page.next
                // The cursor is saved after every page, so an error on a later page resumes from
                // here instead of from the start.
                prefs.edit().putLong(AFTER, cursor).apply()
                _state.update { it.copy(pulled = applied) }
            } while (page.more)
        } catch (e: Exception) {
            // pulling is cleared before rethrowing so the state does not stay stuck on pulling
            // after a failure.
            _state.update { it.copy(pulling = false, firstLoad = false, error = e.message ?: e.javaClass.simpleName) }
            throw e
        }

        if (pushedClean && maxSeen > 0)
            // The bound is never later than one millisecond before this run's push began, so a
            // local change stamped at or after that moment stays outside it. Example: maxSeen 5000
            // and wallBeforePush 4000 give 3999. This only happens when the push finished without
            // error and at least one record came down.
            push.skipUpTo(minOf(maxSeen, wallBeforePush - 1))

        // A failure here does not fail the pull.
        runCatching { pickEventOnce() }

        val okAt = System.currentTimeMillis()
        prefs.edit().putLong(OK_AT, okAt).apply()
        _state.update { it.copy(pulling = false, firstLoad = false, error = null, lastOkAt = okAt) }
        // Both launches let pullNow return without waiting for media or the import.
        if (needFiles) scope.launch { runCatching { fetchMedia() } }
        scope.launch { runCatching { if (nevisa.runIfNew()) fetchMedia() } }
        return applied
    }

    /** Once per sign-in: switch to the event holding clearly the most booths. */
    private suspend fun pickEventOnce() {
        if (prefs.getBoolean(EVENT_PICKED, false)) return
        val real = db.events().all().filter { it.id != "meetings" }
        val counts = real.associateBy({ it.id }, { db.booths().countForEvent(it.id) })
        val cur = settings.current().currentEventId
        val myCount = counts[cur] ?: 0
        val biggest = real.maxByOrNull { counts[it.id] ?: 0 }
        // Example: the current event has 4 booths and another has 13. 13 > 12, so we switch; with
        // 12 we would not. With 0 current booths the other needs more than 3.
        if (biggest != null && biggest.id != cur &&
            (counts[biggest.id] ?: 0) > maxOf(myCount, 1) * 3
        ) {
            settings.update { it.copy(currentEventId = biggest.id) }
        }
        // Set even when nothing switched, so the choice is made once per sign-in. If an earlier
        // step throws, the flag stays unset and the next pull tries again.
        prefs.edit().putBoolean(EVENT_PICKED, true).apply()
    }

    /** Decode one record into its entity; a record that fails to decode is logged and skipped. */
    private fun <T> decode(kser: KSerializer<T>, r: PulledRecord): T? =
        try {
            json.decodeFromJsonElement(kser, r.data)
        } catch (e: Throwable) {
            Log.w(TAG, "bad ${r.kind} ${r.id}", e)
            null
        }

    /** Marks or clears work that is in flight on another device. */
    private suspend fun inFlightElsewhere(id: String, pending: Boolean) {
        val dao = db.foreignWork()
        if (pending) dao.add(id) else dao.remove(id)
    }

    internal enum class Applied { NONE, ROW, NEEDS_FILE }

    /** Apply one pulled record unless the local row is as new or newer. */
    internal suspend fun apply(r: PulledRecord): Applied {
        when (r.kind) {
            "event" -> {
                val spec = decode(EventEntity.serializer(), r) ?: return Applied.NONE
                val dao = db.events()
                // A missing local row reads as -1, so any record applies. On a tie the local row
                // is kept.
                if ((dao.get(spec.id)?.updatedAt ?: -1) >= r.updatedAt) return Applied.NONE
                // A row is deleted if either the entity or the record says so.
                dao.upsert(spec.copy(updatedAt = r.updatedAt, deleted = spec.deleted || r.deleted))
            }
            "booth" -> {
                val spec = decode(BoothEntity.serializer(), r) ?: return Applied.NONE
                val dao = db.booths()
                val local = dao.get(spec.id)
                if ((local?.updatedAt ?: -1) >= r.updatedAt) return Applied.NONE
                // Keep the local remote folder when the record has none.
                dao.upsert(spec.copy(
                    updatedAt = r.updatedAt, deleted = spec.deleted || r.deleted,
                    remoteFolder = spec.remoteFolder ?: local?.remoteFolder,
                    metaSyncedAt = maxOf(local?.metaSyncedAt ?: 0, r.updatedAt),
                ))
            }
            "contact" -> {
                val spec = decode(ContactEntity.serializer(), r) ?: return Applied.NONE
                val dao = db.contacts()
                if ((dao.get(spec.id)?.updatedAt ?: -1) >= r.updatedAt) return Applied.NONE
                dao.upsert(spec.copy(updatedAt = r.updatedAt, deleted = spec.deleted || r.deleted))
            }
            "asset" -> {
                val spec = decode(AssetEntity.serializer(), r) ?: return Applied.NONE
                val dao = db.assets()
                val local = dao.get(spec.id)
                if ((local?.updatedAt ?: -1) >= r.updatedAt) return Applied.NONE
                val uploaded = !spec.remoteKey.isNullOrBlank()
                // The local path wins when there is one.
                val haveLocal = local?.path?.takeIf { it.isNotBlank() }
                val path = haveLocal ?: spec.path
                val onDisk = path.isNotBlank() && files.resolve(path).exists()
                dao.upsert(spec.copy(
                    path = path,
                    thumbPath = local?.thumbPath ?: spec.thumbPath,
                    // Uploaded => synced; file here => keep a local pending/failed state;
                    // otherwise the bytes live only on another device.
                    syncState = when {
                        uploaded -> "synced"
                        // Example: the local state is failed and the file is on disk, so failed is
                        // kept. A local state of synced becomes pending.
                        onDisk -> local?.syncState?.takeIf { it == "pending" || it == "failed" } ?: "pending"
                        else -> "elsewhere"
                    },
                    uploadId = if (uploaded) null else local?.uploadId,
                    uploadedParts = if (uploaded) null else local?.uploadedParts,
                    updatedAt = r.updatedAt,
                    deleted = spec.deleted || r.deleted,
                ))
                // Any other aiStatus clears the mark, so finished work is removed.
                inFlightElsewhere(spec.id,
                    spec.aiStatus == "queued" || spec.aiStatus == "processing")
                // Uploaded bytes that are not on this device yet.
                if (!onDisk && uploaded && !spec.deleted && !r.deleted) return Applied.NEEDS_FILE
            }
            "turn" -> {
                val spec = decode(TurnEntity.serializer(), r) ?: return Applied.NONE
                val dao = db.turns()
                if ((dao.get(spec.id)?.updatedAt ?: -1) >= r.updatedAt) return Applied.NONE
                dao.upsert(spec.copy(updatedAt = r.updatedAt))
                inFlightElsewhere(spec.id, spec.status == "pending")
            }
            "expense" -> {
                val spec = decode(ExpenseEntity.serializer(), r) ?: return Applied.NONE
                val dao = db.expenses()
                if ((dao.get(spec.id)?.updatedAt ?: -1) >= r.updatedAt) return Applied.NONE
                dao.upsert(spec.copy(updatedAt = r.updatedAt, deleted = spec.deleted || r.deleted))
                inFlightElsewhere(spec.id, spec.status == "pending")
            }
            "word" -> {
                val spec = decode(WordEntity.serializer(), r) ?: return Applied.NONE
                val dao = db.words()
                if ((dao.get(spec.id)?.updatedAt ?: -1) >= r.updatedAt) return Applied.NONE
                dao.upsert(spec.copy(updatedAt = r.updatedAt, deleted = spec.deleted || r.deleted))
            }
            "snippet" -> {
                val spec = decode(SnippetEntity.serializer(), r) ?: return Applied.NONE
                val dao = db.snippets()
                if ((dao.get(spec.id)?.updatedAt ?: -1) >= r.updatedAt) return Applied.NONE
                dao.upsert(spec.copy(updatedAt = r.updatedAt, deleted = spec.deleted || r.deleted))
            }
            "typing_app" -> {
                val spec = decode(TypingAppEntity.serializer(), r) ?: return Applied.NONE
                val dao = db.typingApps()
                // Typing apps are keyed by package name, not by id.
                val local = dao.get(spec.packageName)
                if ((local?.updatedAt ?: -1) >= r.updatedAt) return Applied.NONE
                dao.upsert(spec.copy(
                    // A blank label falls back to the local one.
                    label = spec.label.ifBlank { local?.label.orEmpty() },
                    lastUsedAt = maxOf(local?.lastUsedAt ?: 0, spec.lastUsedAt),
                    updatedAt = r.updatedAt,
                ))
            }
            // Unknown kinds are skipped.
            else -> return Applied.NONE
        }
        return Applied.ROW
    }

    // --- media ---------------------------------------------------------------

    private fun unmetered(): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        // When there is no active network, caps is null and the network counts as metered.
        return caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) == true
    }

    /**
     * HEAVY_BYTES is 8 MiB (8,388,608 bytes). Video and meeting assets count as heavy at any size.
     */
    private fun heavy(a: AssetEntity) =
        a.kind == "video" || a.kind == "meeting" || a.sizeBytes > HEAVY_BYTES

    /** Fetch every uploaded asset whose bytes are missing here: light ones on any
     * network, heavy ones only on an unmetered one. Stops after five failures. */
    suspend fun fetchMedia() {
        // tryLock means a second call while a batch runs returns at once instead of queuing.
        if (!signedIn() || !mediaLock.tryLock()) return
        try {
            val wifi = unmetered()
            val todo = withContext(Dispatchers.IO) {
                db.assets().uploaded().filter {
                    it.path.isNotBlank() && !files.resolve(it.path).exists() && (wifi || !heavy(it))
                }
            }
            var failures = 0
            var remaining = todo.size
            _state.update { it.copy(downloading = remaining) }
            for (a in todo) {
                if (!fetch(a)) failures++
                remaining--
                _state.update { it.copy(downloading = remaining) }
                // After five failures the rest stay missing until a later call. The finally block
                // still resets downloading to 0.
                if (failures >= 5) break
            }
        } finally {
            _state.update { it.copy(downloading = 0) }
            mediaLock.unlock()
        }
    }

    /** Fetch one asset now: the user opened it and it isn't here. */
    suspend fun fetchOne(asset: AssetEntity): Boolean {
        if (asset.path.isBlank()) return false
        if (files.resolve(asset.path).exists()) return true
        if (asset.remoteKey.isNullOrBlank() || !signedIn()) return false
        return fetch(asset)
    }

    private suspend fun fetch(a: AssetEntity): Boolean {
        val file = files.resolve(a.path)
        return try {
            relay.downloadMedia(a.id, file)
            withContext(Dispatchers.IO) { thumb(a, file) }
            db.assets().get(a.id)?.let { cur ->
                // Record the size of what arrived when the row has none.
                db.assets().upsert(if (cur.sizeBytes != 0L) cur else cur.copy(sizeBytes = file.length()))
            }
            true
        } catch (e: RelayException) {
            Log.w(TAG, "media ${a.id}: ${e.code} ${e.message}")
            // A 404 counts as done; any other error counts as a failure.
            e.status == 404
        } catch (e: Exception) {
            Log.w(TAG, "media ${a.id}", e)
            false
        }
    }

    private fun thumb(a: AssetEntity, file: File) {
        val thumb = a.thumbPath ?: return
        val out = files.resolve(thumb)
        // An existing thumbnail is never regenerated.
        if (out.exists()) return
        out.parentFile?.mkdirs()
        // Any error while decoding leaves no thumbnail and is not reported.
        val bmp = runCatching {
            when {
                a.mime.startsWith("video/") -> {
                    val mmr = MediaMetadataRetriever()
                    try {
                        mmr.setDataSource(file.path)
                        mmr.getFrameAtTime(0)
                    } finally {
                        mmr.release()
                    }
                }
                a.mime == "application/pdf" -> {
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { pfd ->
                        PdfRenderer(pfd).use { r ->
                            r.openPage(0).use { page ->
                                val w = 600
                                // Keeps the page's aspect ratio at 600 px wide. Example: a 612×792
                                // page gives 600×776. The height is never below 1.
                                val h = (w.toFloat() * page.height / page.width).toInt().coerceAtLeast(1)
                                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
                                    // JPEG has no alpha channel, so the page is drawn over white.
                                    it.eraseColor(Color.WHITE)
                                    page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                                }
                            }
                        }
                    }
                }
                else -> null
            }
        }.getOrNull() ?: return
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }

    // --- support counts ------------------------------------------------------

    /** Local counts plus the service's live counts; if the service call fails,
     * its counts stay null. */
    suspend fun counts(): CloudCounts {
        val (localAssets, localAssetsOnDisk) = withContext(Dispatchers.IO) {
            val all = db.assets().all()
            all.size to all.count { it.path.isNotBlank() && files.resolve(it.path).exists() }
        }
        // If the service call fails, only the service counts are null. The local counts are still
        // returned.
        val live = runCatching { relay.accountStats().records }.getOrNull()
        val localBooths = db.booths().count()
        val localContacts = db.contacts().count()
        return CloudCounts(
            localBooths,
            localContacts,
            localAssets,
            localAssetsOnDisk,
            live?.get("booth")?.live,
            live?.get("contact")?.live,
            live?.get("asset")?.live,
        )
    }

}
