package ir.torvoro.fair.audio

import android.util.Log
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.net.GrowingFileBody
import ir.torvoro.fair.net.TurnResponse
import ir.torvoro.fair.util.Ids
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConversationController(
    private val repo: Repository,
    private val settings: SettingsStore,
) {
    @Volatile
    private var listen: Listening? = null

    @Volatile
    private var listenWanted = false

    /**
     * With SupervisorJob, one failed coroutine does not cancel the others in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val recorder = Recorder(repo.files)

    /** A turn currently uploading/translating, keyed by its turn id in [live]. */
    private class LiveTurn(val body: GrowingFileBody, val answer: Deferred<TurnResponse>)

    private val live = ConcurrentHashMap<String, LiveTurn>()

    private val mutex = Mutex()

    private val _state = MutableStateFlow<Active?>(null)

    private val _ear = MutableStateFlow(Ear.OFF)

    companion object {}

    /** Hands-free listener state. */
    enum class Ear { OFF, WAITING, HEARING, SPEAKING }

    /**
     * Closes the current turn; the caller holds [mutex]. Does nothing unless both a speaker and a
     * turn id are set.
     */
    private suspend fun endTurnLocked(s: Active) {
        val speaker = s.turnSpeaker ?: return
        val turnId = s.turnId ?: return
        // Keeps recording for another 250 ms before stopping, so the end of the turn is still
        // captured.
        delay(250L)
        val file = recorder.stop()
        // Turn fields are cleared before the length check, so a dropped turn also leaves no open
        // turn.
        _state.value = _state.value?.copy(turnSpeaker = null, turnId = null)
        val endMs = positionMs()
        // Missing or too short to keep: drop the turn and its pending upload.
        if (file == null || AdtsIndex.durationMs(file) < 500L) {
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
        val boothId = if (s.boothId == "daily") null else s.boothId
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
            Log.w("Conversation", "hands-free listening failed to start", e)
            return false
        }
        listen = listening
        recorder.onSample = { t, amplitude -> onSample(listening, t, amplitude) }
        _state.value = _state.value?.copy(listening = true)
        _ear.value = Ear.WAITING
        return true
    }
}
