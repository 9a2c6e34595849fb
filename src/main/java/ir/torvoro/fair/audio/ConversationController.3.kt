package ir.torvoro.fair.audio

import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.util.Ids
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ConversationController(
    private val repo: Repository,
    private val settings: SettingsStore,
    private val voice: VoiceOut,
    private val scope: CoroutineScope,
) {

    /** What the always-on listener is doing right now. */
    enum class Ear { OFF, WAITING, HEARING, SPEAKING }

    @Volatile
    private var listen: Listening? = null

    private val recorder = Recorder()

    private val mutex = Mutex()

    /** Guards the turn sequence number and the insert that uses it. */
    private val cutLock = Mutex()

    private val _state = MutableStateFlow<Active?>(null)

    private val _ear = MutableStateFlow(Ear.OFF)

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
        recorder.setOnSample(null)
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
            if (!flushed) delay(400)

            val turnId = Ids.new_()
            val file = repo.files.turnFile(l.assetId, turnId)
            val n = withContext(Dispatchers.IO) { cutFrames(l, s, file) }

            // Too short to be a turn.
            if (n < 8) {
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
                    boothId = l.boothId.takeIf { it != "daily" },
                    idx = repo.nextTurnSeq(l.assetId),
                    speaker = "auto",
                    startMs = l.offsetMs + s.startMs,
                    endMs = l.offsetMs + s.endMs,
                    lang = cfg.myLang,
                    targetLang = cfg.theirLang,
                    wavRel = repo.files.relative(file),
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

}
