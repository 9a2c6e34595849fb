package ir.torvoro.fair.audio

import android.content.Context
import android.util.Log

import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.net.BoothContext
import ir.torvoro.fair.net.GrowingFileBody
import ir.torvoro.fair.net.HistoryItem
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.TurnResponse

import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

import okhttp3.MediaType.Companion.toMediaType

/**
 * Drives the turns of a conversation: sends them to the relay together with the booth's
 * context and what was said before.
 */
class ConversationController(
    private val context: Context,
    private val repo: Repository,
    private val settings: SettingsStore,
    private val relay: RelayClient,
    private val scope: CoroutineScope,
) {

    /** Turns currently being sent while still spoken, by turn id. */
    private val live = ConcurrentHashMap<String, LiveTurn>()

    /**
     * A turn sent while it is still being spoken: its growing upload body and the answer
     * being awaited from the relay.
     */
    private class LiveTurn(
        val body: GrowingFileBody,
        val answer: Deferred<TurnResponse>,
    )

    /** Ship [file] to the relay and answer it while it is still being written. */
    private fun sendWhileSpoken(s: Active, turnId: String, who: String, file: File) {
        val body = GrowingFileBody(file, "audio/aac".toMediaType())
        val answer = scope.async {
            val st = settings.current()
            // Languages are from the speaker's side: for "me" it is myLang to theirLang, otherwise
            // the pair is swapped.
            val (me, them) = if (who == "me") st.myLang to st.theirLang else st.theirLang to st.myLang
            // The "daily" chat has no booth row, so it gets a null booth, which means no context
            // and "daily" mode.
            val booth = s.boothId.takeUnless { it == "daily" }?.let { repo.booth(it) }
            relay.turnLive(
                audio = body,
                filename = file.name,
                who = who,
                me = me,
                them = them,
                boothContext = contextOf(booth),
                history = historyOf(s.assetId, seq = Int.MAX_VALUE),
                mode = modeOf(booth),
            )
        }
        // Registered after the request has already started, so the answer can finish before this
        // entry exists.
        live[turnId] = LiveTurn(body, answer)
    }

    /**
     * The answer to a turn that was sent while still being spoken — or null when it can't be had
     * this way, in which case the turn is sent again the usual way.
     */
    private suspend fun answerOf(l: LiveTurn): TurnResponse? {
        // Waits only while the upload is unfinished and no answer has come; once either happens,
        // the await below decides the outcome.
        while (!l.body.sent && !l.answer.isCompleted) {
            // Three seconds without a write means the speaker stopped but the body was never
            // marked sent, so this live send is abandoned.
            if (GrowingFileBody.now() - l.body.lastWriteAt > 3000L) {
                // Nothing written for too long and the upload isn't done: give up on this send.
                l.answer.cancel()
                return null
            }
            delay(50)
        }
        return try {
            // Allows up to 40 s for the relay's answer after the upload ends; on timeout the turn
            // falls back to a normal send.
            withTimeout(40_000) { l.answer.await() }
        } catch (e: CancellationException) {
            // Rethrows if this coroutine itself was cancelled; otherwise (e.g. the timeout) drop the live send.
            coroutineContext.ensureActive()
            l.answer.cancel()
            null
        } catch (e: Exception) {
            // The turn is sent again the usual way.
            Log.i("Conversation", "a turn sent while spoken didn't make it; sending it again", e)
            null
        }
    }

    /** Everything the relay needs to ground an answer, read off the booth and its fair. */
    private suspend fun contextOf(booth: BoothEntity?): BoothContext? {
        val b = booth ?: return null
        // Meetings are not a fair -- leave their event name out so the model is not told it is standing at one.
        val eventName = repo.event(b.eventId)?.name?.takeUnless { b.eventId == "meetings" }
        return b.toContext(eventName)
    }

    /**
     * What was said before, for the model to answer with some memory of the conversation: the last
     * six finished turns before [seq] that have a transcript.
     */
    private suspend fun historyOf(assetId: String, seq: Int): List<HistoryItem> =
        repo.turns(assetId)
            .filter { it.status == "done" && it.seq < seq && it.transcript.isNotBlank() }
            .takeLast(6)
            .map { HistoryItem(it.speaker, it.transcript, it.translation) }

    /** Which prompt the turn is understood against - the daily chat is not a fair conversation. */
    private fun modeOf(booth: BoothEntity?): String =
        when {
            // Also covers a booth id the repository has no row for.
            booth == null -> "daily"
            booth.eventId == "meetings" -> "meeting"
            else -> "fair"
        }

    companion object {
    }
}
