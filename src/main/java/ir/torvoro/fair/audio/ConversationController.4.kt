package ir.torvoro.fair.audio

import android.content.Context
import android.util.Log
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.net.GrowingFileBody
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.RelayException
import ir.torvoro.fair.net.TurnResponse
import ir.torvoro.fair.work.AiWorker
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred

class ConversationController(
    private val context: Context,
    private val repo: Repository,
    private val relay: RelayClient,
) {

    /** The live call's own upload + answer, keyed by turn id — taken once, by the one attempt. */
    private val live = ConcurrentHashMap<String, LiveTurn>()

    /** Turn ids with an attempt in flight, so no two ever answer the same turn. */
    private val inFlight = mutableSetOf<String>()

    companion object

    private class LiveTurn(val body: GrowingFileBody, val answer: Deferred<TurnResponse>)

    // ── turn pipeline ────────────────────────────────────────────────────────
    //
    // One attempt per turn at a time.

    /**
     * Attempt a turn: hand it to the relay (reusing the live call's upload when
     * it still holds one), persist the outcome, and report what happened,
     * flagged as a configuration issue **only** when the relay said so.
     * Everything else records the outcome and flows on. A turn another attempt
     * is already working on is left untouched.
     */
    suspend fun attemptTurn(turn: TurnEntity): TurnAttempt {
        val file =turn.audioPath
            ?.let { repo.files.resolve(it) }
            ?.takeIf { it.exists() }
        /**
         * Missing audio fails the turn for good; no worker is scheduled.
         */
        if (file == null) {
            val gone = turn.copy(
                status = "failed",
                error = "audio missing",
            )
            repo.saveTurn(gone)
            return TurnAttempt(gone)
        }
        /**
         * The guard is taken only after the audio check, and any attempt that finds the id already
         * held returns the turn unchanged without saving anything.
         */
        if (!inFlight.add(turn.id)) return TurnAttempt(turn)
        try {
            // Clears the old error so the stored turn reads pending while this attempt runs.
            if (turn.error != null) {
                repo.saveTurn(turn.copy(status = "pending", error = null))
            }
            val booth = turn.boothId?.let { repo.booth(it) }
            // Removing the entry means the live upload is consumed once; a later retry of this
            // turn always makes a fresh relay call.
            val liveTurn = live.remove(turn.id)
            // Fall back to a fresh relay call when there is no live answer to reuse.
            val answer = liveTurn?.let { answerOf(it) }
                ?: relay.turn(
                    audio = file,
                    direction = turn.speaker,
                    sourceLang = turn.sourceLang,
                    targetLang = turn.targetLang,
                    booth = contextOf(booth),
                    history = historyOf(turn.assetId, turn.seq),
                    engine = modeOf(booth),
                )
            // Only auto turns take their direction from the answer's language;
            // a pinned direction is kept. An auto turn with no words is noise
            // and is dropped from the record.
            val auto = turn.speaker == "auto"
            if (auto && answer.transcript.isBlank()) {
                // Blank lines are noise — no turn, so no turn to announce.
                repo.deleteTurn(turn)
                return TurnAttempt(turn.copy(status = "done"))
            }
            val speaker = when {
                !auto -> turn.speaker
                // The answer's language is checked against the turn's target: a match is read as
                // "me", anything else as "them".
                answer.targetLang == turn.targetLang -> "me"
                else -> "them"
            }
            val done = turn.copy(
                status = "done",
                error = null,
                speaker = speaker,
                sourceLang = answer.sourceLang.ifBlank { turn.sourceLang },
                targetLang = answer.targetLang.ifBlank { turn.targetLang },
                transcript = answer.transcript,
                translation = answer.translation,
            )
            repo.saveTurn(done)
            return TurnAttempt(done)
        } catch (e: RelayException) {
            val updated = when {
                // Non-retryable errors that are not config issues end the turn as failed.
                e.retryable || e.configIssue -> turn.copy(
                    status = "pending",
                    error = e.message,
                )
                else -> turn.copy(
                    status = "failed",
                    error = e.message,
                )
            }
            repo.saveTurn(updated)
            // A config issue stays pending but schedules no worker, since retrying cannot help
            // until the configuration changes.
            if (e.retryable && !e.configIssue) AiWorker.enqueue(context)

            return TurnAttempt(updated, e.configIssue)
        } catch (e: CancellationException) {
            // Cancellation must propagate.
            throw e
        } catch (e: Exception) {
            // Keep the turn pending with the error and let the worker retry it.
            Log.w("Conversation", "turn ${turn.id} failed", e)
            val parked = turn.copy(
                status = "pending",
                error = e.message ?: e.javaClass.simpleName,
            )
            repo.saveTurn(parked)
            AiWorker.enqueue(context)
            return TurnAttempt(parked)
        } finally {
            // Runs on every exit, including the early blank-transcript return and cancellation, so
            // the turn can be attempted again.
            inFlight.remove(turn.id)
        }
    }

}
