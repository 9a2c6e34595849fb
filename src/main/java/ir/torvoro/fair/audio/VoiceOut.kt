package ir.torvoro.fair.audio

import android.media.MediaPlayer
import android.util.Log
import ir.torvoro.fair.data.FileStore
import ir.torvoro.fair.net.RelayClient
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Speech output. On-device text-to-speech is tried first; when it has no voice
 * for the language, a clip is fetched from the relay peer and played instead.
 */
class VoiceOut(
    private val speaker: Speaker,
    private val relay: RelayClient,
    private val files: FileStore,
) {
    private var player: MediaPlayer? = null

    // Bumped by stop(); a `say` only clears [speaking] if it owns the latest turn,
    // so a late onDone from a cut-short utterance can't blank the indicator.
    private val generation = AtomicInteger()

    private fun over(gen: Int) {
        if (gen == generation.get()) _speaking.value = null
    }

    // Which bubble is being spoken / is currently downloading the peer's clip.
    private val _fetching = MutableStateFlow<String?>(null)
    val fetching: StateFlow<String?> = _fetching
    private val _speaking = MutableStateFlow<String?>(null)
    val speaking: StateFlow<String?> = _speaking

    /**
     * Speak [text] in [lang]. [cacheKey] lets a repeated request reuse the clip
     * already stored for it instead of asking the peer again.
     * Returns false only when nothing could be played.
     */
    suspend fun say(text: String, lang: String, cacheKey: String? = null): Boolean =
        withContext(Dispatchers.Main) {
            // Blank text returns before stop(), so whatever is already speaking keeps going.
            if (text.isBlank()) return@withContext false
            // Runs before reading the generation, so this turn holds the newest value.
            stop()
            // The callback clears the indicator when the on-device utterance ends,
            // unless a newer turn has started since.
            val gen = generation.get()
            _speaking.value = cacheKey.orEmpty()
            if (speaker.speak(text, lang) { over(gen) }) return@withContext true
            // A newer say() or stop() took over while the engine was busy; that is
            // not a failure.
            if (gen != generation.get()) return@withContext true

            // No on-device voice. Try a clip we already have for this message.
            val cached = cacheKey?.let { files.ttsFile(it) }
                ?.takeIf { it.exists() && it.length() > 0 }
            val file = cached ?: try {
                _fetching.value = cacheKey
                val bytes = relay.tts(text, lang)
                // The file write runs off the main thread.
                withContext(Dispatchers.IO) {
                    // Only persist if we know which message it belongs to.
                    (cacheKey?.let { files.ttsFile(it) } ?: files.cacheFile("tts-${System.nanoTime()}"))
                        .also { f -> f.parentFile?.mkdirs(); f.writeBytes(bytes) }
                }
            } catch (e: CancellationException) {
                // Rethrown before the general catch so coroutine cancellation is not logged and
                // reported as a failed fetch.
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "relay tts failed for $lang", e)
                over(gen)
                // Losing the race to a newer say() is not a failure.
                return@withContext gen != generation.get()
            } finally {
                // Cleared only if no newer turn has set its own key, so a superseded fetch can't
                // hide the newer download's indicator.
                if (_fetching.value == cacheKey) _fetching.value = null
            }
            // Superseded while fetching: this clip belongs to a turn that was
            // already stopped.
            if (gen != generation.get()) return@withContext true
            // A clip that fails to play still clears the indicator for this turn.
            play(file, gen).also { if (!it) over(gen) }
        }

    private fun play(file: File, gen: Int): Boolean = MediaPlayer().let { p -> runCatching {
        // Release the player when the clip ends, or at once when it cannot play.
        p.setDataSource(file.path)
        p.setOnCompletionListener {
            it.release()
            // Only clears the field when this player is still the current one.
            if (player === it) { player = null; playing = false }
            over(gen)
        }
        p.prepare()
        p.start()
        player = p
        playing = true
        p
    }.onFailure { p.release() }.isSuccess }

    // True while a fetched clip is playing through [player].
    @Volatile private var playing = false

    /**
     * Cut off every in-flight speech source — the engine, the playing clip, and any
     * clip the current turn is still downloading.
     */
    fun stop() {
        // Bumped first, so callbacks from the engine or player being cut off see a stale
        // generation and leave the indicator alone.
        generation.incrementAndGet()
        speaker.stop()
        // MediaPlayer.stop() throws in some states; release still runs either way.
        player?.run { runCatching { stop() }; release() }
        player = null
        playing = false
        _speaking.value = null
    }

    /**
     * True while either speech source is currently voicing.
     */
    fun isSpeaking(): Boolean = playing || speaker.isSpeaking()

    private companion object {
        const val TAG = "VoiceOut"
    }
}
