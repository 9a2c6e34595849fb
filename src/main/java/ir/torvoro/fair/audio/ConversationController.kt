package ir.torvoro.fair.audio

import android.content.Context
import android.os.SystemClock
import android.widget.Toast
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.GrowingFileBody
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.TurnResponse
import ir.torvoro.fair.util.Ids
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs one conversation session at a time. Start, startTurn and endTurn are serialized by mutex,
 * so a turn change never interleaves with another.
 */
class ConversationController(
    private val context: Context,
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

    enum class Ear { OFF, WAITING, HEARING, SPEAKING }

    // A turn's upload that is fed while its file is still being written, with the pending answer.
    private class LiveTurn(val body: GrowingFileBody, val answer: Deferred<TurnResponse>)

    @Volatile private var listen: Listening? = null
    @Volatile private var listenWanted = false

    private val recorder = Recorder(context, scope)
    private val _state = MutableStateFlow<Active?>(null)
    val state: StateFlow<Active?> = _state
    val level: StateFlow<Float> = recorder.level
    private val _ear = MutableStateFlow(Ear.OFF)
    val ear: StateFlow<Ear> = _ear

    /** Elapsed time of the live session, on [SystemClock.elapsedRealtime]. */
    fun positionMs(): Long = _state.value?.let { SystemClock.elapsedRealtime() - it.startedAt } ?: 0L

    private val mutex = Mutex()
    private val cutLock = Mutex()

    private val live = ConcurrentHashMap<String, LiveTurn>()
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

        val tid = Ids.new_()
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
        _state.value = _state.value?.copy(turnSpeaker = who, turnId = tid, turnStartedAt = positionMs())
    }

    /** Ends the current turn, if there is one. */
    suspend fun endTurn(): Unit = mutex.withLock {
        val s = _state.value ?: return
        if (s.turnSpeaker == null) return
        // Called with mutex held, matching the path in startTurn.
        endTurnLocked(s)
    }

}
