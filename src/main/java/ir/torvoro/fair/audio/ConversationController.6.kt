package ir.torvoro.fair.audio

import android.content.Context
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.RelayException
import ir.torvoro.fair.util.Ids
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class ConversationController(
    private val context: Context,
    private val repo: Repository,
    private val settings: SettingsStore,
    private val relay: RelayClient,
) {
    private val mutex = Mutex()
    private val _state = MutableStateFlow<Active?>(null)

    /**
     * Translates one typed line and saves it as a done or failed turn. */
    suspend fun typed(assetId: String, boothId: String, who: String, text: String): TurnEntity {
        val s = settings.current()
        // Only "me" translates myLang to theirLang; any other speaker value translates the
        // opposite way.
        val (src, tgt) = if (who == "me") s.myLang to s.theirLang else s.theirLang to s.myLang
        val booth = if (boothId == "daily") null else repo.booth(boothId)
        val now = System.currentTimeMillis()
        // "daily" stores a null booth id. Start and end both come from positionMs(), so a typed
        // turn spans no audio time.
        var turn = TurnEntity(Ids.new(), assetId, if (boothId == "daily") null else boothId, repo.nextTurnSeq(assetId), who, positionMs(), positionMs(), src, tgt, null, text, createdAt = now, updatedAt = now)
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
            withTimeoutOrNull(3000L) { l.job.join() }  // wait up to 3 s for capture to drain
        }
        _state.value = null
        RecordingService.stop(context)
        repo.asset(s.assetId)?.let { finalize(it) }
        s.assetId
    }

    companion object
}
