package ir.torvoro.fair.audio

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.BoothContext
import ir.torvoro.fair.net.GrowingFileBody
import ir.torvoro.fair.net.HistoryItem
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.RelayException
import ir.torvoro.fair.net.TurnResponse
import ir.torvoro.fair.util.Ids
import ir.torvoro.fair.work.AiWorker
import java.io.File
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType

/**
 * Runs one conversation session at a time. Start, startTurn and endTurn are serialized by mutex,
 * so a turn change never interleaves with another.
 *
 * Drives the turns of a conversation: sends them to the relay together with the booth's
 * context and what was said before.
 */
class ConversationController(
    internal val context: Context,
    private val repo: Repository,
    private val settings: SettingsStore,
    private val relay: RelayClient,
    private val voice: VoiceOut,
    private val scope: CoroutineScope,
) {
    companion object {
        const val AUTO = "auto"
        const val DAILY = "daily"
        private const val FLUSH_WAIT_MS = 400L
        private const val LIVE_ANSWER_MS = 40000L
        private const val MIN_FRAMES = 8
        private const val MIN_TURN_MS = 500L
        private const val POST_ROLL_MS = 250L
        private const val STALLED_MS = 3000L
        private const val TAG = "Conversation"
    }

    /** The session being recorded: its asset, booth and event, and when it began. */
    data class Active(
        val assetId: String,
        val boothId: String,
        val eventId: String,
        val startedAt: Long = SystemClock.elapsedRealtime(),
        /** The open turn, once one has begun. */
        val turnSpeaker: String? = null,
        val turnId: String? = null,
        val turnStartMs: Long = 0,
        /** Whether the session is currently listening for a turn. */
        val listening: Boolean = false,
    )

    /** What the always-on listener is doing right now. */
    enum class Ear { OFF, WAITING, HEARING, SPEAKING }

    internal class Listening(
        val assetId: String,
        val boothId: String,
        val file: File,
        val detector: SpeechDetector,
        val offsetMs: Long,
    ) {
        /**
         * Volatile because stop and cut completion may run on different threads.
         */
        @Volatile var stopped = false
        val index = AdtsIndex(file)
        val cuts = AtomicInteger()

        /** Deletes the listening file once listening has stopped and no cut still uses it. */
        fun releaseIfDone() {
            // Both checks are needed: the file must outlive any cut still reading it, so whichever
            // of stop or the last cut finishes second deletes it.
            if (stopped && cuts.get() == 0) file.delete()
        }
    }

    /**
     * A turn sent while it is still being spoken: its growing upload body and the answer
     * being awaited from the relay.
     */
    internal class LiveTurn(val body: GrowingFileBody, val answer: Deferred<TurnResponse>)

    data class TurnAttempt(val turn: TurnEntity, val blocked: Boolean = false)

    @Volatile private var listen: Listening? = null
    @Volatile private var listenWanted = false

    private val recorder = Recorder(context, scope)
    private val _state = MutableStateFlow<Active?>(null)
    val state: StateFlow<Active?> = _state
    val level: StateFlow<Float> = recorder.level
    private val _ear = MutableStateFlow(Ear.OFF)
    val ear: StateFlow<Ear> = _ear

    val isRecording get() = _state.value != null

    /** Elapsed time of the live session, on [SystemClock.elapsedRealtime]. */
    fun positionMs(): Long = _state.value?.let { SystemClock.elapsedRealtime() - it.startedAt } ?: 0L

    private val mutex = Mutex()

    /** Guards the turn sequence number and the insert that uses it. */
    private val cutLock = Mutex()

    /** The live call's own upload + answer, keyed by turn id — taken once, by the one attempt. */
    private val live = ConcurrentHashMap<String, LiveTurn>()

    /** Turn ids with an attempt in flight, so no two ever answer the same turn. */
    private val inFlight = Collections.synchronizedSet(mutableSetOf<String>())

    /** True while the turn with this id is still being processed. */
    fun isTurnInFlight(id: String) = id in inFlight

    /** Starts a session, or returns the asset id of the one already running. */
    suspend fun start(boothId: String): String = mutex.withLock {
        // Calling start again while a session runs reuses it and creates no second asset, whatever
        // boothId is passed.
        _state.value?.let { return it.assetId }
        // The daily session has no booth; any other id must name an existing booth.
        val (eventId, assetBoothId) = if (boothId == DAILY) DAILY to null else (repo.booth(boothId)?.eventId
            ?: throw IllegalArgumentException("booth $boothId not found")) to boothId

        val (asset, _) = repo.newAsset(
            eventId = eventId, boothId = assetBoothId, kind = "conversation",
            mime = "audio/aac", ext = "aac",
        )
        repo.addAsset(asset)
        _state.value = Active(asset.id, boothId, eventId)
        RecordingService.start(context)
        return asset.id
    }

    /**
     * Someone starts talking. Opens a file for the turn and starts recording into it.
     */
    suspend fun startTurn(who: String): Unit = mutex.withLock {
        val s = _state.value ?: return
        // Repeated starts by the current speaker are ignored, as are all starts while listening.
        if (s.turnSpeaker == who || s.listening) return

        // Warm up the relay connection before the turn's audio is sent.
        scope.launch { relay.warmUp() }

        // Any voice output is stopped before the microphone opens.
        voice.stop()

        // End the previous speaker's turn first.
        if (s.turnSpeaker != null) endTurnLocked(s)

        val tid = Ids.new()
        val file = repo.files.turnFile(s.assetId, tid)

        // If the recorder fails, the previous turn has already ended, so the session is left with
        // no speaker.
        try { recorder.start(file) }
        catch (e: Exception) {
            // Toast must be shown on the main thread; the message includes the exception text.
            withContext(Dispatchers.Main) { Toast.makeText(context, t("میکروفون در دسترس نیست: %s", e.message), Toast.LENGTH_SHORT).show() }
            return
        }
        // Sending starts before the state names the new turn.
        sendWhileSpoken(s, tid, who, file)
        // Mark the turn's speaker, id and start position in the session.
        _state.value = _state.value?.copy(turnSpeaker = who, turnId = tid, turnStartMs = positionMs())
    }

    /** Ends the current turn, if there is one. */
    suspend fun endTurn(): Unit = mutex.withLock {
        val s = _state.value ?: return
        if (s.turnSpeaker == null) return
        // Called with mutex held, matching the path in startTurn.
        endTurnLocked(s)
    }

    /**
     * Closes the current turn; the caller holds [mutex]. Does nothing unless both a speaker and a
     * turn id are set.
     */
    private suspend fun endTurnLocked(s: Active) {
        val speaker = s.turnSpeaker ?: return
        val turnId = s.turnId ?: return
        // Keeps recording for another 250 ms before stopping, so the end of the turn is still
        // captured.
        delay(POST_ROLL_MS)
        val file = recorder.stop()
        // Turn fields are cleared before the length check, so a dropped turn also leaves no open
        // turn.
        _state.value = _state.value?.copy(turnSpeaker = null, turnId = null)
        val endMs = positionMs()
        // Missing or too short to keep: drop the turn and its pending upload.
        if (file == null || AdtsIndex.durationMs(file) < MIN_TURN_MS) {
            live.remove(turnId)?.let {
                it.body.abandon()
                it.answer.cancel()
            }
            file?.delete()
            return
        }
        // The pending upload gets the final byte count of the file.
        live[turnId]?.body?.finish(file.length())
        val appSettings = settings.current()
        // "me" speaks myLang, which is translated to theirLang; any other speaker goes the other
        // way.
        val (sourceLang, targetLang) = if (speaker == "me") {
            appSettings.myLang to appSettings.theirLang
        } else {
            appSettings.theirLang to appSettings.myLang
        }
        val now = System.currentTimeMillis()
        val assetId = s.assetId
        // The "daily" booth is stored with a null booth id.
        val boothId = if (s.boothId == DAILY) null else s.boothId
        // The sequence number and the insert are taken under [cutLock], as the hands-free cuts do.
        cutLock.withLock {
            val seq = repo.nextTurnSeq(s.assetId)
            val turn = TurnEntity(
                turnId,
                assetId,
                boothId,
                seq,
                speaker,
                s.turnStartMs,
                endMs,
                sourceLang,
                targetLang,
                repo.files.relative(file),
                createdAt = now,
                updatedAt = now,
            )
            repo.saveTurn(turn)
            // Translation runs in its own coroutine, outside the lock.
            scope.launch { translateTurn(turn) }
        }
    }

    fun setListening(on: Boolean) {
        // Set before the launch and re-read under the lock, so when calls overlap the most recent
        // request wins.
        listenWanted = on
        scope.launch {
            mutex.withLock {
                if (!listenWanted) {
                    stopListeningLocked()
                } else if (_state.value != null) {
                    if (!startListeningLocked()) {
                        withContext(Dispatchers.Main) {
                            _ear.value = Ear.OFF
                            micUnavailableToast(this@ConversationController)
                        }
                    }
                }
            }
        }
    }

    private suspend fun startListeningLocked(): Boolean {
        val active = _state.value ?: return false
        // Calling again while already listening does nothing.
        if (active.listening) return true
        // A turn in progress is closed before the listener takes over the recorder.
        if (active.turnSpeaker != null) endTurnLocked(active)
        val listening = Listening(
            active.assetId,
            active.boothId,
            repo.files.turnFile(active.assetId, "listen-" + Ids.new()),
            SpeechDetector(),
            positionMs(),
        )
        // On failure, [listen] and the state are left unchanged.
        try {
            recorder.start(listening.file)
        } catch (e: Exception) {
            Log.w(TAG, "hands-free listening failed to start", e)
            return false
        }
        listen = listening
        recorder.onSample = { t, amplitude -> onSample(listening, t, amplitude) }
        _state.value = _state.value?.copy(listening = true)
        _ear.value = Ear.WAITING
        return true
    }

    private fun onSample(l: Listening, t: Long, amplitude: Int) {
        val speaking = voice.isSpeaking()
        val seg = l.detector.feed(t, amplitude, speaking)
        // Own playback takes priority over detected speech.
        _ear.value = when {
            speaking -> Ear.SPEAKING
            l.detector.inSpeech -> Ear.HEARING
            else -> Ear.WAITING
        }
        // Cut on a new coroutine so the sample callback never waits on the delay or file IO.
        seg?.let { scope.launch { cut(l, it, false)?.let { t -> translateTurn(t) } } }
    }

    /**
     * Stop the ear, flush what's left of the speech in progress, and cut it as a turn.
     */
    private suspend fun stopListeningLocked(): Listening? {
        val l = listen ?: return null
        // Cleared before any suspension so a second concurrent stop sees null and returns instead
        // of stopping twice.
        listen = null

        // Stop hearing first so nothing new lands.
        recorder.onSample = null
        val s = l.detector.flush()
        recorder.stop()
        l.stopped = true

        _ear.value = Ear.OFF
        _state.value = _state.value?.copy(listening = false)

        // Passing true skips the 400 ms wait, since the recorder is already stopped.
        val cut = if (s != null) cut(l, s, true) else null
        l.releaseIfDone()
        // Translation runs on its own coroutine, so stopping does not wait for it.
        if (cut != null) scope.launch { translateTurn(cut) }
        return l
    }

    /**
     * @param flushed the microphone has stopped, so everything is already in the file.
     */
    private suspend fun cut(l: Listening, s: SpeechDetector.Segment, flushed: Boolean): TurnEntity? {
        // Park before the first suspension point, or the PCM stream can be released
        // out from under the IO read below.
        l.cuts.incrementAndGet()
        // The finally runs on every exit, including the short-cut null return and failures, so the
        // count always drops and the last finished cut can still trigger the release.
        try {
            // The tail of a live cut may not be in the file yet; give the read loop a
            // moment to reach it, then cut whatever is there.
            if (!flushed) delay(FLUSH_WAIT_MS)

            val turnId = Ids.new()
            val file = repo.files.turnFile(l.assetId, turnId)
            val n = withContext(Dispatchers.IO) { cutFrames(l, s, file) }

            // Too short to be a turn.
            if (n < MIN_FRAMES) {
                file.delete()
                return null
            }

            val cfg = settings.current()
            val now = System.currentTimeMillis()

            // The sequence number and the insert below are the critical section.
            cutLock.withLock {
                // Times are relative to the listen start, e.g. offset 60000 with a 1200–4800
                // segment gives 61200–64800.
                val turn = TurnEntity(
                    id = turnId,
                    assetId = l.assetId,
                    // The daily marker isn't a real booth.
                    boothId = l.boothId.takeIf { it != DAILY },
                    seq = repo.nextTurnSeq(l.assetId),
                    speaker = AUTO,
                    startMs = l.offsetMs + s.startMs,
                    endMs = l.offsetMs + s.endMs,
                    sourceLang = cfg.myLang,
                    targetLang = cfg.theirLang,
                    audioPath = repo.files.relative(file),
                    createdAt = now,
                    updatedAt = now,
                )
                // Stored before translation starts.
                repo.saveTurn(turn)
                return turn
            }
        } finally {
            l.cuts.decrementAndGet()
            l.releaseIfDone()
        }
    }

    /**
     * Translate one saved turn.
     */
    suspend fun translateTurn(turn: TurnEntity): TurnEntity = attemptTurn(turn).turn

    // ── turn pipeline ────────────────────────────────────────────────────────
    //
    // One attempt per turn at a time.

    /**
     * Attempt a turn: hand it to the relay (reusing the live call's upload when
     * it still holds one), persist the outcome, and report what happened,
     * flagged as a configuration issue **only** when the relay said so.
     * Everything else records the outcome and flows on. A turn another attempt
     * is already working on is left untouched.
     */
    suspend fun attemptTurn(turn: TurnEntity): TurnAttempt {
        val file =turn.audioPath
            ?.let { repo.files.resolve(it) }
            ?.takeIf { it.exists() }
        /**
         * Missing audio fails the turn for good; no worker is scheduled.
         */
        if (file == null) {
            val gone = turn.copy(
                status = "failed",
                error = "audio missing",
            )
            repo.saveTurn(gone)
            return TurnAttempt(gone)
        }
        /**
         * The guard is taken only after the audio check, and any attempt that finds the id already
         * held returns the turn unchanged without saving anything.
         */
        if (!inFlight.add(turn.id)) return TurnAttempt(turn)
        try {
            // Clears the old error so the stored turn reads pending while this attempt runs.
            if (turn.error != null) {
                repo.saveTurn(turn.copy(status = "pending", error = null))
            }
            val booth = turn.boothId?.let { repo.booth(it) }
            // Removing the entry means the live upload is consumed once; a later retry of this
            // turn always makes a fresh relay call.
            val liveTurn = live.remove(turn.id)
            // Fall back to a fresh relay call when there is no live answer to reuse.
            val answer = liveTurn?.let { answerOf(it) }
                ?: relay.turn(
                    audio = file,
                    speaker = turn.speaker,
                    source = turn.sourceLang,
                    target = turn.targetLang,
                    context = contextOf(booth),
                    history = historyOf(turn.assetId, turn.seq),
                    mode = modeOf(booth),
                )
            // Only auto turns take their direction from the answer's language;
            // a pinned direction is kept. An auto turn with no words is noise
            // and is dropped from the record.
            val auto = turn.speaker == AUTO
            if (auto && answer.transcript.isBlank()) {
                // Blank lines are noise — no turn, so no turn to announce.
                repo.deleteTurn(turn)
                return TurnAttempt(turn.copy(status = "done"))
            }
            val speaker = when {
                !auto -> turn.speaker
                // The answer's language is checked against the turn's target: a match is read as
                // "me", anything else as "them".
                answer.targetLang == turn.targetLang -> "me"
                else -> "them"
            }
            val done = turn.copy(
                status = "done",
                error = null,
                speaker = speaker,
                sourceLang = answer.sourceLang.ifBlank { turn.sourceLang },
                targetLang = answer.targetLang.ifBlank { turn.targetLang },
                transcript = answer.transcript,
                translation = answer.translation,
            )
            repo.saveTurn(done)
            return TurnAttempt(done)
        } catch (e: RelayException) {
            val updated = when {
                // Non-retryable errors that are not config issues end the turn as failed.
                e.retryable || e.configIssue -> turn.copy(
                    status = "pending",
                    error = e.message,
                )
                else -> turn.copy(
                    status = "failed",
                    error = e.message,
                )
            }
            repo.saveTurn(updated)
            // A config issue stays pending but schedules no worker, since retrying cannot help
            // until the configuration changes.
            if (e.retryable && !e.configIssue) AiWorker.enqueue(context)

            return TurnAttempt(updated, e.configIssue)
        } catch (e: CancellationException) {
            // Cancellation must propagate.
            throw e
        } catch (e: Exception) {
            // Keep the turn pending with the error and let the worker retry it.
            Log.w(TAG, "turn ${turn.id} failed", e)
            val parked = turn.copy(
                status = "pending",
                error = e.message ?: e.javaClass.simpleName,
            )
            repo.saveTurn(parked)
            AiWorker.enqueue(context)
            return TurnAttempt(parked)
        } finally {
            // Runs on every exit, including the early blank-transcript return and cancellation, so
            // the turn can be attempted again.
            inFlight.remove(turn.id)
        }
    }

    /** Ship [file] to the relay and answer it while it is still being written. */
    private fun sendWhileSpoken(s: Active, turnId: String, who: String, file: File) {
        val body = GrowingFileBody(file, "audio/aac".toMediaType())
        val answer = scope.async {
            val st = settings.current()
            // Languages are from the speaker's side: for "me" it is myLang to theirLang, otherwise
            // the pair is swapped.
            val (me, them) = if (who == "me") st.myLang to st.theirLang else st.theirLang to st.myLang
            // The "daily" chat has no booth row, so it gets a null booth, which means no context
            // and "daily" mode.
            val booth = s.boothId.takeUnless { it == DAILY }?.let { repo.booth(it) }
            relay.turnLive(
                audio = body,
                name = file.name,
                speaker = who,
                source = me,
                target = them,
                context = contextOf(booth),
                history = historyOf(s.assetId, seq = Int.MAX_VALUE),
                mode = modeOf(booth),
            )
        }
        // Registered after the request has already started, so the answer can finish before this
        // entry exists.
        live[turnId] = LiveTurn(body, answer)
    }

    /**
     * The answer to a turn that was sent while still being spoken — or null when it can't be had
     * this way, in which case the turn is sent again the usual way.
     */
    private suspend fun answerOf(l: LiveTurn): TurnResponse? {
        // Waits only while the upload is unfinished and no answer has come; once either happens,
        // the await below decides the outcome.
        while (!l.body.sent && !l.answer.isCompleted) {
            // Three seconds without a write means the speaker stopped but the body was never
            // marked sent, so this live send is abandoned.
            if (GrowingFileBody.now() - l.body.lastWriteAt > STALLED_MS) {
                // Nothing written for too long and the upload isn't done: give up on this send.
                l.answer.cancel()
                return null
            }
            delay(50)
        }
        return try {
            // Allows up to 40 s for the relay's answer after the upload ends; on timeout the turn
            // falls back to a normal send.
            withTimeout(LIVE_ANSWER_MS) { l.answer.await() }
        } catch (e: CancellationException) {
            // Rethrows if this coroutine itself was cancelled; otherwise (e.g. the timeout) drop the live send.
            coroutineContext.ensureActive()
            l.answer.cancel()
            null
        } catch (e: Exception) {
            // The turn is sent again the usual way.
            Log.i(TAG, "a turn sent while spoken didn't make it; sending it again", e)
            null
        }
    }

    /** Everything the relay needs to ground an answer, read off the booth and its fair. */
    private suspend fun contextOf(booth: BoothEntity?): BoothContext? {
        val b = booth ?: return null
        // Meetings are not a fair -- leave their event name out so the model is not told it is standing at one.
        val eventName = repo.event(b.eventId)?.name?.takeUnless { b.eventId == "meetings" }
        return b.toContext(eventName)
    }

    /**
     * What was said before, for the model to answer with some memory of the conversation: the last
     * six finished turns before [seq] that have a transcript.
     */
    private suspend fun historyOf(assetId: String, seq: Int): List<HistoryItem> =
        repo.turns(assetId)
            .filter { it.status == "done" && it.seq < seq && it.transcript.isNotBlank() }
            .takeLast(6)
            .map { HistoryItem(it.speaker, it.transcript, it.translation) }

    /** Which prompt the turn is understood against - the daily chat is not a fair conversation. */
    private fun modeOf(booth: BoothEntity?): String =
        when {
            // Also covers a booth id the repository has no row for.
            booth == null -> DAILY
            booth.eventId == "meetings" -> "meeting"
            else -> "fair"
        }

    /**
     * Translates one typed line and saves it as a done or failed turn. */
    suspend fun typed(assetId: String, boothId: String?, who: String, text: String): TurnEntity {
        val s = settings.current()
        // Only "me" translates myLang to theirLang; any other speaker value translates the
        // opposite way.
        val (src, tgt) = if (who == "me") s.myLang to s.theirLang else s.theirLang to s.myLang
        val booth = boothId?.takeUnless { it == DAILY }?.let { repo.booth(it) }
        val now = System.currentTimeMillis()
        // "daily" (or no booth) stores a null booth id. Start and end both come from positionMs(), so
        // a typed turn spans no audio time.
        var turn = TurnEntity(Ids.new(), assetId, boothId?.takeUnless { it == DAILY }, repo.nextTurnSeq(assetId), who, positionMs(), positionMs(), src, tgt, null, text, createdAt = now, updatedAt = now)
        turn = try {
            val r = relay.translate(text, src, tgt, contextOf(booth), modeOf(booth))
            turn.copy(translation = r.translation, status = "done")
        } catch (e: RelayException) {
            // A relay failure is still saved, marked failed with the exception message. Other
            // exceptions propagate and nothing is saved.
            turn.copy(status = "failed", error = e.message)
        }
        repo.saveTurn(turn)
        return turn
    }

    /** Ends the conversation: close an open turn, stop listening, finalize the asset. Returns the asset id, or null when idle. */
    suspend fun stop(): String? = mutex.withLock {
        // When idle, nothing is stopped or finalized.
        val s = _state.value ?: return null
        // The open turn is closed before listening stops.
        if (s.turnSpeaker != null) endTurnLocked(s)
        stopListeningLocked()?.let { l ->
            withTimeoutOrNull(3000L) { awaitCuts(l) }  // wait up to 3 s for the cuts in flight to finish
        }
        _state.value = null
        RecordingService.stop(context)
        repo.asset(s.assetId)?.let { finalize(it) }
        s.assetId
    }

    /**
     * Completes an asset: removes its leftover listening files, hands the turns' audio to the
     * recording file, and saves its size, duration and status, queueing AI processing when enabled.
     */
    suspend fun finalize(asset: AssetEntity) {
        val recording = repo.files.resolve(asset.path)
        val openTurns = repo.turns(asset.id)
        // Leftover listening files of this asset's turns are no longer needed.
        withContext(Dispatchers.IO) {
            // listFiles returns null when the directory is absent, so this does nothing then.
            File(repo.files.root, "turns/" + asset.id).listFiles()
                ?.filter { it.name.startsWith("listen-") }?.forEach { it.delete() }
        }
        // Turns whose audio path is null or whose file is missing are skipped.
        val take = openTurns.mapNotNull { turn -> turn.audioPath?.let { repo.files.resolve(it) } }
            .filter { it.exists() }
        withContext(Dispatchers.IO) { finalizeClips(recording, take) }
        // With no turn audio appended, duration is 0 without reading the recording.
        val duration = if (take.isEmpty()) 0L else AdtsIndex.durationMs(recording)
        // Assets with no turns, or whose eventId is "daily", are never queued, even with
        // autoProcess on.
        val queueAi = settings.current().autoProcess && openTurns.isNotEmpty() && asset.eventId != DAILY
        val now = System.currentTimeMillis()
        // An asset with no turns is saved as deleted; aiStatus stays unchanged unless queued.
        repo.saveAsset(asset.copy(
            sizeBytes = recording.length(),
            durationMs = duration,
            finishedAt = now,
            aiStatus = if (queueAi) "queued" else asset.aiStatus,
            deleted = asset.deleted || openTurns.isEmpty(),
        ))
        if (queueAi) AiWorker.enqueue(context)
    }
}
