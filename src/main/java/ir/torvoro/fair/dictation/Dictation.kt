package ir.torvoro.fair.dictation

import android.content.Context

import ir.torvoro.fair.audio.Recorder
import ir.torvoro.fair.data.db.FairDatabase
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.DictWord
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.RelayException

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The dictation orchestrator. Flow:
 *
 *   record → limiter cap → stop →
 *   send audio + per-category tone + dictionary + shortcut cues to the relay →
 *   [TextPost.finish] post-processing →
 *   hand the text to the caller.
 *
 * State is exposed as a Flow so surfaces can show
 * recording/sending/result/failure consistently.
 */
class Dictation(
    private val context: Context,
    private val settings: SettingsStore,
    private val db: FairDatabase,
    private val relay: RelayClient,
    private val scope: CoroutineScope,
) {
    private val recorder = Recorder(context, scope)

    private val _state = MutableStateFlow<DictationState>(DictationState.Idle)
    val state: StateFlow<DictationState> = _state
    /** Live input level while recording. */
    val level: StateFlow<Float> = recorder.level

    private var target: Target = Target(Category.OTHER)
    private var onText: ((String) -> Unit)? = null
    private var limiter: Job? = null
    private var into: String? = null

    val isRecording get() = recorder.isRecording
    /** Translation target language of the current recording, or null. */
    val translatingTo: String? get() = into

    /**
     * @param translateTo language to translate the transcript into; null or
     * the dictation language itself = no translation.
     */
    fun start(target: Target, translateTo: String? = null, deliver: (String) -> Unit) {
        // Refusing to start while recording or sending keeps the pending request's target,
        // language and callback from being overwritten.
        if (recorder.isRecording || _state.value is DictationState.Sending) return
        this.target = target
        this.into = translateTo
        this.onText = deliver
        val file = File(context.cacheDir, "dictation/${System.currentTimeMillis()}.aac")
        try {
            recorder.start(file)
        } catch (e: Exception) {
            // Recorder failures (e.g. missing mic permission) become a Failed state.
            _state.value = DictationState.Failed(
                t("میکروفون در دسترس نیست: %s", e.message),
                setup = false,
            )
            return
        }
        _state.value = DictationState.Recording(System.currentTimeMillis())
        // Cap the recording length.
        limiter = scope.launch {
            delay(Dictation.MAX_MS)
            // A stop triggered by the cap sends no context text.
            if (recorder.isRecording) stop(null)
        }
    }

    /**
     * @param context optional context text sent along with the audio.
     */
    fun stop(context: String?) {
        limiter?.cancel()
        // A null file ends the call without changing state, so a second stop, or the limiter
        // firing after a manual stop, does nothing.
        val file = recorder.stop() ?: return
        val cb = onText

        // Copies are taken so the coroutine below uses this recording's target, translation
        // language and callback, not whatever the fields hold later.
        val tgt = target
        val lang = into
        // Files under MIN_BYTES (2000 bytes) are too short to send and are dropped silently.
        if (file.length() < Dictation.MIN_BYTES) {
            file.delete()
            _state.value = DictationState.Idle // too short — ignore
            return
        }
        _state.value = DictationState.Sending
        scope.launch {
            try {
                val s = settings.current()
                val tone = s.tone(tgt.category)
                // Deleted words and snippets keep a row (for sync) but no longer apply.
                val snippetsList = db.snippets().all().filter { !it.deleted }
                val wordsList = db.words().all().filter { !it.deleted }
                val result = relay.dictate(
                    audio = file,
                    lang = s.dictLang,
                    style = tone.key,
                    kind = tgt.category.key,
                    context = context.orEmpty(),
                    dictionary = wordsList.map { w -> DictWord(w.term, w.replacement.ifBlank { null }) },
                    snippets = snippetsList.map { it.cue },
                    translate = lang?.takeIf { it != s.dictLang },
                )
                // This must match the translate sent above: asking for the dictation language
                // itself counts as no translation.
                val translating = lang != null && lang != s.dictLang
                // Clean mode applies only to same-language RAW dictation.
                val clean = tone == Tone.RAW && !translating
                val text = TextPost.finish(
                    text = result.text,
                    raw = clean,
                    snippets = snippetsList.map { e -> TextPost.Snip(e.cue, e.text) },
                    words = wordsList.map { e -> TextPost.Word(e.term, e.replacement) },
                )
                _state.value = DictationState.Done(text, result.raw, result.ms,
                    into = if (translating) lang else null)
                // Done is published even when the processed text is blank, but a blank text is
                // never delivered.
                if (text.isNotBlank()) cb?.invoke(text)
            } catch (e: RelayException) {
                _state.value = DictationState.Failed(
                    when (e.code) {
                        "untranslated" -> t("ترجمه نشد؛ دوباره بگویید")
                        else -> e.message ?: e.code
                    },
                    setup = e.configIssue,
                )
            } catch (e: Exception) {
                _state.value = DictationState.Failed(e.message ?: e.javaClass.simpleName, setup = false)
            } finally {
                // The audio file is removed on every path, including relay and processing
                // failures.
                file.delete()
            }
        }
    }

    fun cancel() {
        limiter?.cancel()
        recorder.stop()?.delete()
        _state.value = DictationState.Idle
    }

    /** Acknowledge a Done/Failed so the next tap starts fresh. */
    fun reset() {
        // Leaves an active recording or an in-flight send untouched, so their state is never
        // hidden.
        if (!recorder.isRecording && _state.value !is DictationState.Sending) {
            _state.value = DictationState.Idle
        }
    }

    private companion object {
        /**
         * 90_000 ms caps a single recording at 90 seconds.
         */
        const val MAX_MS = 90_000L
        const val MIN_BYTES = 2000L
    }
}

// The languages you can dictate in.
val DICTATION_LANGUAGES = listOf("fa", "en", "ar", "zh", "ru")
// Every language we can translate into.
val TRANSLATE_TARGETS = listOf("zh", "en", "ar", "ru", "fa")
/**
 * An unknown code is shown as the code itself.
 */
fun dictationLangLabel(l: String) = when (l) { "fa" -> "فارسی"; "en" -> "English"; "ar" -> "العربية"; "zh" -> "中文"; "ru" -> "Русский"; else -> l }
