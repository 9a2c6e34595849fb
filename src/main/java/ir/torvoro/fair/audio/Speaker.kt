package ir.torvoro.fair.audio

import android.content.Context
import android.media.AudioAttributes
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Offline text-to-speech. Speech only ever goes through a voice that is verified
 * to be local (no network connection required, installed); otherwise the calls
 * report failure so the caller can fall back to text feedback.
 */
class Speaker(context: Context) : TextToSpeech.OnInitListener {

    private val _ready = MutableStateFlow(false)
    val ready: StateFlow<Boolean> = _ready

    /**
     * Each utterance id maps to one gate and one finish callback. remove() makes every entry fire
     * at most once, whichever callback arrives first.
     */
    private val started = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()
    private val finished = ConcurrentHashMap<String, () -> Unit>()
    private val tts = TextToSpeech(context.applicationContext, this)

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {
                    // onDone also completes the gate, in case it arrives before onStart has
                    // completed it.
                    started.remove(utteranceId)?.complete(true)
                }
                override fun onDone(utteranceId: String) {
                    started.remove(utteranceId)?.complete(true)
                    finished.remove(utteranceId)?.invoke()
                }
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String) {
                    started.remove(utteranceId)?.complete(false)
                    finished.remove(utteranceId)?.invoke()
                }
                override fun onError(utteranceId: String, errorCode: Int) {
                    started.remove(utteranceId)?.complete(false)
                    finished.remove(utteranceId)?.invoke()
                }
                override fun onStop(utteranceId: String, interrupted: Boolean) {
                    started.remove(utteranceId)?.complete(false)
                    finished.remove(utteranceId)?.invoke()
                }
            })
        }
        // Stays false on failed init, and no progress listener is installed then.
        _ready.value = status == TextToSpeech.SUCCESS
    }

    fun locale(lang: String): Locale = when (lang) {
        "fa" -> Locale.forLanguageTag("fa-IR")
        "zh" -> Locale.SIMPLIFIED_CHINESE
        "en" -> Locale.US
        else -> Locale.forLanguageTag(lang)
    }

    /**
     * The best *verified-offline* voice for [lang], or null. Voices that need a
     * network connection or are marked `notInstalled` are rejected; among the rest
     * the one matching the locale's country is preferred, then higher quality.
     */
    private fun offlineVoice(lang: String): Voice? {
        if (!_ready.value) return null
        // Language codes a voice locale may report for the same language.
        val langTags = when (lang) {
            "fa" -> setOf("fa", "fas", "pes")
            "zh" -> setOf("zh", "cmn")
            else -> setOf(lang)
        }
        val country = locale(lang).country
        // A failing or null voice list counts as no voices.
        val voices = try { tts.voices } catch (_: Throwable) { null } ?: emptySet()
        return voices
            .filter { it.locale.language in langTags }
            .filter { !it.isNetworkConnectionRequired }
            .filterNot { voice ->
                voice.features.orEmpty().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)
            }
            // Hong Kong voices are not used for Chinese.
            .filterNot { voice -> lang == "zh" && voice.locale.country == "HK" }
            .maxByOrNull { voice ->
                voice.quality + if (voice.locale.country == country) 1_000 else 0
            }
    }

    /** True if a verified fully-offline voice exists for [lang]. */
    fun canSpeak(lang: String): Boolean = offlineVoice(lang) != null

    /**
     * Speaks [text] in [lang]. Returns false if the text is blank, no offline voice
     * exists, or TTS fails or doesn't start in time — the caller must then fall
     * back to text feedback.
     */
    suspend fun speak(
        text: String,
        lang: String,
        onDone: () -> Unit = {},
    ): Boolean {
        if (text.isBlank()) return false
        val voice = offlineVoice(lang) ?: return false
        // The voice is set only when it differs from the current one. A failed switch means no
        // speech.
        if (tts.voice != voice && tts.setVoice(voice) != TextToSpeech.SUCCESS) return false
        tts.setSpeechRate(if (lang == "zh") 0.9f else 1.0f)
        val id = "fair-" + System.nanoTime()
        val gate = CompletableDeferred<Boolean>()
        // Entries are registered before speak() so an immediate callback finds them.
        started[id] = gate
        finished[id] = onDone
        // QUEUE_FLUSH drops whatever is playing or queued. Those utterances end through onStop, so
        // their gates complete with false.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id) != TextToSpeech.SUCCESS) {
            started.remove(id)
            finished.remove(id)
            return false
        }
        // Treat an utterance that hasn't started within the timeout as a failure.
        val started = withTimeoutOrNull(START_TIMEOUT_MS) { gate.await() } ?: false
        if (!started) {
            this.started.remove(id)
            finished.remove(id)
            // Stops the engine so a late start cannot play after failure was reported. The removed
            // onDone is then never called.
            tts.stop()
        }
        return started
    }

    fun stop() { tts.stop() }
    fun isSpeaking(): Boolean = try { tts.isSpeaking } catch (_: Throwable) { false }

    private companion object {
        const val START_TIMEOUT_MS = 3_000L
    }
}
