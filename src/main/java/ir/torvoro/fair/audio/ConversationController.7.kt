package ir.torvoro.fair.audio

import android.content.Context
import android.os.SystemClock
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.net.GrowingFileBody
import ir.torvoro.fair.net.TurnResponse
import ir.torvoro.fair.work.AiWorker
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class ConversationController(
    private val context: Context,
    private val repo: Repository,
    private val settings: SettingsStore,
    private val scope: CoroutineScope,
) {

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

    enum class Ear { OFF, WAITING, HEARING, SPEAKING }

    private class Listening(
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

    private class LiveTurn(val body: GrowingFileBody, val answer: Deferred<TurnResponse>)

    data class TurnAttempt(val turn: TurnEntity, val blocked: Boolean = false)

    companion object

    private val _state = MutableStateFlow<Active?>(null)
    val isRecording get() = _state.value != null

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
        withContext(Dispatchers.IO) { appendTurnAudio(recording, take) }
        // With no turn audio appended, duration is 0 without reading the recording.
        val duration = if (take.isEmpty()) 0L else AdtsIndex.durationMs(recording)
        // Assets with no turns, or whose eventId is "daily", are never queued, even with
        // autoProcess on.
        val grade = settings.current().autoProcess && openTurns.isNotEmpty() && asset.eventId != "daily"
        val now = System.currentTimeMillis()
        // An asset with no turns is saved as deleted; aiStatus stays unchanged unless queued.
        repo.saveAsset(asset.copy(
            sizeBytes = recording.length(),
            durationMs = duration,
            stagedAt = now,
            aiStatus = if (grade) "queued" else asset.aiStatus,
            deleted = asset.deleted || openTurns.isEmpty(),
        ))
        if (grade) AiWorker.enqueue(context)
    }

}
