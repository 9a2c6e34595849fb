package ir.torvoro.fair.audio

import android.content.Context
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.work.AiWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Records voice notes and meeting captures for a booth; one instance serves every
 * screen. The caller owns the scope's lifetime.
 */
class VoiceNoteController(
    private val context: Context,
    private val repo: Repository,
    scope: CoroutineScope,
) {
    /**
     * This is non-null exactly while a capture runs; stop() uses it as its guard.
     */
    private var assetId: String? = null
    private val recorder = Recorder(context, scope)
    /** Held while a start runs, so a second start waits for the first to publish its state. */
    private val starting = Mutex()

    private val _recordingFor = MutableStateFlow<String?>(null)
    val recordingFor: StateFlow<String?> = _recordingFor
    val level = recorder.level

    // The kind of the capture now running.
    private val _kind = MutableStateFlow("voice_note")
    val kind: StateFlow<String> = _kind

    /** Milliseconds into the clip so far. */
    fun positionMs(): Long = recorder.positionMs()

    suspend fun start(boothId: String, kind: String = "voice_note"): Unit = starting.withLock {
        // A second start while recording is ignored, even for another booth; one made while the
        // first is still starting waits for it here.
        if (_recordingFor.value != null) return

        // Read the booth straight from the database rather than from a Flow's
        // current value, which may not be loaded yet.
        val booth = requireNotNull(repo.booth(boothId))
        _kind.value = kind

        val (asset, file) = repo.newAsset(booth.eventId, boothId, kind, "audio/aac", "aac")
        recorder.start(file)
        repo.addAsset(asset)
        // Recording state is published only after the recorder has started.
        assetId = asset.id
        _recordingFor.value = boothId
        // Foreground service keeps capture alive with the screen off.
        if (kind == "meeting") {
            RecordingService.start(context, meeting = boothId)
        } else {
            RecordingService.start(context, note = true)
        }
    }

    suspend fun stop() {
        val id = assetId ?: return
        recorder.stop()
        assetId = null
        // Once this is cleared, start() accepts a new capture while this one is still being saved.
        _recordingFor.value = null
        // Stop the foreground service (transcription happens post-hoc in AiWorker).
        RecordingService.stop(context)
        repo.asset(id)?.let { close(it) }
    }

    /**
     * Saves a capture whose recording has ended (one a killed process left open too): size and
     * duration read from its file, AI queued for a second or longer, else deleted.
     */
    suspend fun close(current: AssetEntity) {
        // A note under about a second holds no real word, so it is not queued for AI.
        val file = repo.files.resolve(current.path)
        // A missing file counts as 0 ms, so its asset is marked deleted.
        val millis = if (file.exists()) AdtsIndex.durationMs(file) else 0L
        // This applies to every kind, including meetings; exactly 1000 ms is kept.
        val long = millis >= 1000L
        val now = System.currentTimeMillis()
        repo.saveAsset(current.copy(
            sizeBytes = file.length(),
            durationMs = millis,
            finishedAt = now,
            updatedAt = now,
            aiStatus = if (long) "queued" else "none",
            deleted = !long,
        ))
        // The worker is enqueued only after the asset is saved as queued.
        if (long) AiWorker.enqueue(context)
    }
}
