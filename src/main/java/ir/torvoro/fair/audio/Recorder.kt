package ir.torvoro.fair.audio

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Mic capture to AAC at 16 kHz mono, with a level meter.
 */
class Recorder(private val context: Context, private val scope: CoroutineScope) {

    private var recorder: MediaRecorder? = null
    var file: File? = null
        private set
    private var meter: Job? = null

    /** 0..1 recording level, updated every 80 ms while recording. */
    private val _level = MutableStateFlow(0f)
    val level: StateFlow<Float> = _level

    val isRecording: Boolean get() = recorder != null

    /** Time recorded so far in the current segment, ms. Zero when not recording. */
    fun positionMs(): Long = if (isRecording) SystemClock.elapsedRealtime() - startedAt else 0L
    private var startedAt = 0L

    /**
     * Called every meter tick with (segment position ms, raw amplitude 0..~32767).
     */
    @Volatile var onSample: ((posMs: Long, amplitude: Int) -> Unit)? = null

    fun start(out: File) {
        // A second start() without stop() throws IllegalStateException.
        check(recorder == null) { "already recording" }
        out.parentFile?.mkdirs()
        // The Context constructor exists from API 31; older devices use the deprecated one.
        val rec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        try {
            rec.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
            rec.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            rec.setAudioSamplingRate(16000)
            rec.setAudioChannels(1)
            rec.setAudioEncodingBitRate(48_000)
            rec.setOutputFile(out.absolutePath)
            rec.prepare()
            rec.start()
        } catch (e: Exception) {
            // Release on failure; recorder stays null, so isRecording remains false.
            rec.release()
            throw e
        }
        recorder = rec
        file = out
        startedAt = SystemClock.elapsedRealtime()
        // Level meter: MediaRecorder exposes no audio frames, so poll maxAmplitude.
        meter = scope.launch {
            while (isActive) {
                // A failed amplitude read counts as silence.
                val amp = try { rec.maxAmplitude } catch (e: Throwable) { 0 }
                // Maps -50..0 dBFS onto 0..1.
                val db = if (amp > 0) 20.0 * Math.log10(amp / 32767.0) else -96.0
                // Example: amp 3277 is about -20 dBFS, giving level 0.6; amp 0 gives 0.
                _level.value = (((db + 50.0).toFloat().coerceIn(0f, 50f)) / 50f)
                // Callback exceptions are swallowed so the meter loop keeps running.
                onSample?.let { callback ->
                    runCatching { callback(SystemClock.elapsedRealtime() - startedAt, amp) }
                }
                delay(80)
            }
        }
    }

    /** Stops and returns the finished file, or null if nothing was recording. */
    fun stop(): File? {
        val rec = recorder ?: return null
        meter?.cancel()
        // stop() can throw when almost nothing was recorded; release and reset still run.
        runCatching { rec.stop() }
        rec.release()
        recorder = null
        // Clear the meter so listeners don't keep a stale level.
        _level.value = 0f
        val out = file
        file = null
        return out
    }
}
