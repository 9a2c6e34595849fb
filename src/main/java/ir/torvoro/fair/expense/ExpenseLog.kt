/*
 * Records a voice clip or takes typed text, stores it as a pending expense row, and sends it to
 * the relay, which returns the parsed expense items. start begins recording and schedules an
 * automatic stop. stop checks the clip's length, then creates the row through add, which saves it
 * and calls send. send launches attempt in the given scope. attempt first claims the id in the
 * shared sending set so only one send per id runs at a time. It then writes one row per parsed
 * item, or leaves the row pending or failed on error, and releases the claim in its finally block.
 */
package ir.torvoro.fair.expense

import android.content.Context
import android.util.Log
import ir.torvoro.fair.audio.AdtsIndex
import ir.torvoro.fair.audio.ConversationController
import ir.torvoro.fair.audio.Recorder
import ir.torvoro.fair.audio.VoiceNoteController
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.ExpenseEntity
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.RelayException
import ir.torvoro.fair.util.Ids
import ir.torvoro.fair.work.AiWorker
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Expense logging.
 *
 * Audio is recorded in-app and sent to the relay, which transcribes and
 * parses it; entries stay queued locally if sending fails.
 */
class ExpenseLog(
    private val context: Context,
    private val repo: Repository,
    private val relay: RelayClient,
    private val settings: SettingsStore,
    private val conversations: ConversationController,
    private val voiceNotes: VoiceNoteController,
    private val scope: CoroutineScope,
) {
    private val recorder = Recorder(context, scope)
    /**
     * Non-null while a recording is in progress; stop takes it with getAndSet, so only one caller
     * gets the clip.
     */
    private val clip = AtomicReference<Clip?>(null)
    private val _recording = MutableStateFlow(false)
    val recording: StateFlow<Boolean> = _recording
    val level: StateFlow<Float> = recorder.level

    private val _sending = MutableStateFlow<Set<String>>(emptySet())
    /** Expense ids with a send in flight. Checked and claimed atomically. */
    val sending: StateFlow<Set<String>> = _sending

    /**
     * Returns quietly if already recording, but throws IllegalStateException through error() when
     * a voice note or the conversation currently holds the microphone.
     */
    fun start() {
        if (clip.get() != null) return
        if (voiceNotes.recordingFor.value != null) {
            error(t("یک یادداشت صوتی در حال ضبط است"))
        }
        conversations.state.value?.let { active ->
            if (active.turnSpeaker != null || active.listening) {
                error(t("میکروفون دست مترجم است"))
            }
        }

        val id = Ids.new()
        val file = repo.files.expenseFile(id)
        recorder.start(file)
        // The timer runs stop under NonCancellable because stop cancels this same job first;
        // otherwise its later suspension points would throw and the clip would never be logged.
        val limit = scope.launch {
            delay(MAX_CLIP_MS)
            withContext(NonCancellable) { stop() }
        }
        clip.set(Clip(id, file, System.currentTimeMillis(), limit))
        _recording.value = true
        // Warm up the relay while recording.
        scope.launch { relay.warmUp() }
    }

    suspend fun stop(): Stopped {
        // When the user and the timer both call stop, only the first gets the clip and the second
        // returns NOTHING.
        val c = clip.getAndSet(null) ?: return Stopped.NOTHING
        c.limit.cancel()
        recorder.stop()
        _recording.value = false

        // A missing file counts as zero length, so it falls into the too-short branch; a 500 ms
        // clip is deleted and reported as TOO_SHORT.
        val durationMs = withContext(Dispatchers.IO) {
            if (c.file.exists()) AdtsIndex.durationMs(c.file) else 0L
        }
        if (durationMs < MIN_CLIP_MS) {
            c.file.delete()
            return Stopped.TOO_SHORT
        }

        // All timestamps come from when recording started, not when it stopped.
        val entry = ExpenseEntity(
            id = c.id,
            spentAt = c.startedAt,
            audioPath = repo.files.relative(c.file),
            createdAt = c.startedAt,
            updatedAt = c.startedAt,
        )
        add(entry)
        return Stopped.LOGGED
    }

    /**
     * The row has no audio path, so attempt sends the trimmed text instead.
     */
    suspend fun addText(text: String) {
        val now = System.currentTimeMillis()
        add(ExpenseEntity(
            id = Ids.new(),
            spentAt = now,
            transcript = text.trim(),
            createdAt = now,
            updatedAt = now,
        ))
    }

    enum class Stopped { NOTHING, TOO_SHORT, LOGGED }

    /**
     * pending means the row still awaits a send; blocked is true only when the relay reported a
     * configuration issue.
     */
    data class Attempt(val pending: Boolean, val blocked: Boolean = false)

    private suspend fun add(entry: ExpenseEntity) {
        val s = settings.current()
        /**
         * The row is saved as pending, tagged with the current event, before any network call, so
         * it survives a failed send.
         */
        repo.saveExpense(entry.copy(status = "pending", eventId = s.currentEventId))
        send(entry.id)
    }

    /** Claim [id] for sending. False if it's already in flight. */
    private fun claim(id: String): Boolean {
        // Retries if the set changed between the read and compareAndSet; returns false as soon as
        // the id is already present.
        while (true) {
            val cur = _sending.value
            if (id in cur) return false
            if (_sending.compareAndSet(cur, cur + id)) return true
        }
    }

    fun send(id: String) {
        scope.launch {
            // Deleted or finished rows are skipped; otherwise the status and error are reset
            // before the attempt.
            val e = repo.expense(id)?.takeUnless { it.deleted || it.status == "done" } ?: return@launch
            val pending = e.copy(status = "pending", error = null)
            repo.saveExpense(pending)
            attempt(pending)
        }
    }

    suspend fun attempt(entry: ExpenseEntity): Attempt {
        // A second caller for an id already in flight does no work and reports it as still
        // pending.
        if (!claim(entry.id)) return Attempt(pending = true)
        try {
            val file = entry.audioPath
                ?.let { repo.files.resolve(it) }
                ?.takeIf { it.exists() }

            // With neither a recording nor a transcript there is nothing to send, so the row fails
            // at once.
            if (file == null && entry.transcript.isNullOrBlank()) {
                update(entry.id) { it.copy(status = "failed", error = t("صدای ضبط‌شده پیدا نشد")) }
                return Attempt(pending = false)
            }

            // Without a recording the text is sent; a file that does not exist is left out.
            val parsed = relay.expense(
                audio = file ?: File(""),
                text = if (file == null) entry.transcript else "",
                lang = settings.current().myLang,
            )
            // The row is read again after the network call; if it was deleted or left the pending
            // state meanwhile, the result is dropped.
            val current = repo.expense(entry.id)?.takeUnless { it.deleted || it.status != "pending" }
                ?: return Attempt(pending = false)

            // Falls back to the stored transcript when the relay returns none.
            val heard = parsed.transcript.ifBlank { current.transcript }
            if (parsed.items.isEmpty()) {
                val msg = if (heard.isNullOrBlank()) t("چیزی شنیده نشد") else t("مبلغی در آن پیدا نشد")
                repo.saveExpense(current.copy(transcript = heard, status = "failed", error = msg))
                return Attempt(pending = false)
            }

            // One recording can carry several expenses. The first item reuses
            // the row's id; the rest get new ids and share its audio path.
            parsed.items.forEachIndexed { i, item ->
                repo.saveExpense(current.copy(
                    id = if (i == 0) current.id else Ids.new(),
                    amount = item.amount,
                    currency = item.currency,
                    category = item.category,
                    note = item.note,
                    payment = item.payment,
                    spentAt = ExpenseReport.daysBefore(current.spentAt, item.daysAgo),
                    transcript = heard,
                    status = "done",
                    error = null,
                    createdAt = current.createdAt - i,
                ))
            }
            // Each item i gets createdAt minus i, so items from one clip have distinct times; for
            // three items and createdAt 1000 these are 1000, 999 and 998.
            return Attempt(pending = false)
        } catch (e: RelayException) {
            // Retryable and configuration errors keep the row pending. Only retryable errors that
            // are not configuration issues queue the background worker. A configuration issue
            // gives pending and blocked, with no worker.
            val pending = e.retryable || e.configIssue
            update(entry.id) {
                it.copy(
                    status = if (pending) "pending" else "failed",
                    error = e.message,
                )
            }
            if (e.retryable && !e.configIssue) AiWorker.enqueue(context)
            return Attempt(pending = pending, blocked = e.configIssue)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled coroutine is not recorded as a pending
            // error.
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "expense ${entry.id} failed", e)
            // Any other exception is treated as retryable: the row stays pending, the message or
            // class name is stored, and the worker is queued.
            update(entry.id) { it.copy(status = "pending", error = e.message ?: e.javaClass.simpleName) }
            AiWorker.enqueue(context)
            return Attempt(pending = true)
        } finally {
            // Runs on every exit, including the early failure returns, so the id can be claimed
            // again later.
            while (true) {
                val cur = _sending.value
                if (_sending.compareAndSet(cur, cur - entry.id)) break
            }
        }
    }

    /**
     * Does nothing if the row is gone, deleted or already done, so error handling never overwrites
     * a completed expense.
     */
    private suspend fun update(id: String, change: (ExpenseEntity) -> ExpenseEntity) {
        val current = repo.expense(id)?.takeUnless { it.deleted || it.status == "done" } ?: return
        repo.saveExpense(change(current))
    }

    /**
     * limit is the auto-stop timer job; stop cancels it.
     */
    private class Clip(
        val id: String,
        val file: File,
        val startedAt: Long,
        val limit: Job,
    )

    companion object {
        private const val TAG = "ExpenseLog"
        // Shorter clips are discarded.
        private const val MIN_CLIP_MS = 700L
        // Recording stops on its own after this long.
        private const val MAX_CLIP_MS = 60_000L
    }
}
