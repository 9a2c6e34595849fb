package ir.torvoro.fair.work

import ir.torvoro.fair.audio.ConversationController
import ir.torvoro.fair.data.Cards
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.asPerson
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.isMeeting
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.expense.ExpenseLog
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.JobParams
import ir.torvoro.fair.net.JobTurn
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.RelayException

/**
 * One background pass over everything the relay handles: pending
 * conversation turns first, receipts next, asset AI jobs last. A blocked
 * attempt ends the whole pass.
 */
class AiProcessor(
    private val repo: Repository,
    private val relay: RelayClient,
    private val settings: SettingsStore,
    private val conversations: ConversationController,
    private val expenses: ExpenseLog,
    private val cloud: CloudSync,
) {
    data class Outcome(val pending: Boolean, val waitingOnServer: Boolean)

    suspend fun runOnce(): Outcome {
        var pending = false
        var waitingOnServer = false

        for (turn in repo.pendingTurns()) {
            val audio = turn.audioPath
            // A turn whose recorded audio file is gone is skipped and not counted as pending.
            if (audio != null && !repo.files.resolve(audio).exists()) continue
            // A turn already in flight counts as pending without a second attempt.
            if (!conversations.isTurnInFlight(turn.id)) {
                val result = conversations.attemptTurn(turn)
                if (result.blocked) return Outcome(false, false) // blocked: stop the pass
                // Turns that finished or failed on this attempt are not counted as pending.
                if (result.turn.status != "pending") continue
            }
            pending = true
        }

        for (receipt in repo.pendingExpenses()) {
            val audio = receipt.audioPath
            // Without a transcript the receipt needs its audio; skip it while
            // the file is missing.
            if (audio != null && receipt.transcript.isBlank() && !repo.files.resolve(audio).exists()) continue
            if (receipt.id !in expenses.sending.value) {
                val result = expenses.attempt(receipt)
                if (result.blocked) return Outcome(false, false)
                if (!result.pending) continue
            }
            pending = true
        }

        for (asset in repo.pendingAi()) {
            when (asset.aiStatus) {
                "queued" -> {
                    // Only assets whose recording has finished are submitted.
                    if (asset.finishedAt > 0) {
                        if (!submit(asset)) return Outcome(false, false) // blocked: retry later
                        // Counted as pending even when submit only marked the asset failed or
                        // deferred it.
                        pending = true
                    }
                }

                "processing" -> {
                    val waitS = waitFor(asset)
                    if (poll(asset, waitS)) {
                        waitingOnServer = true
                        pending = true
                    }
                }
            }
        }

        return Outcome(pending, waitingOnServer)
    }

    /** Upload and enqueue an asset. False means a blocking cause (retry later). */
    private suspend fun submit(asset: AssetEntity): Boolean {
        val file = repo.files.resolve(asset.path)
        // Conversation assets are sent as their translated turns, not as a file.
        val bytesOnServer = asset.kind == "conversation"
        if (!bytesOnServer && !file.exists()) {
            // Pull the original back from its cloud copy before submitting.
            val fetched = !asset.remoteKey.isNullOrBlank() && cloud.fetchOne(asset)
            if (!fetched) {
                val reason = if (asset.remoteKey.isNullOrBlank()) {
                    t("فایل پیدا نشد")
                } else {
                    t("فایل از سرور نیامد؛ دوباره تلاش کنید")
                }
                repo.setAi(asset.id, "failed", error = reason)
                // Returning true records the failure but does not block the pass.
                return true
            }
        }
        val settings = this.settings.current()
        val booth = asset.boothId?.let { repo.booth(it) }
        val isMeeting = booth?.isMeeting() == true
        // A meeting is sent without its event name.
        val event = repo.event(asset.eventId)?.takeUnless { isMeeting }
        val params =
            JobParams(
                myLang = settings.myLang,
                theirLang = settings.theirLang,
                mode = if (isMeeting) "meeting" else null,
                event = event?.name,
                booth = booth?.boothNo?.ifBlank { null },
                company = booth?.let { listOf(it.companyZh, it.companyEn).filter { s -> s.isNotBlank() }.joinToString(" / ").ifBlank { null } },
                products = booth?.products?.ifBlank { null },
                notes = booth?.notes?.ifBlank { null },
                qr = Cards.qrList(asset.qrCodes).ifEmpty { null },
                // Meetings also carry my language and the session title.
                lang = if (asset.kind == "meeting") settings.myLang else null,
                title = if (asset.kind == "meeting") booth?.title?.ifBlank { null } else null,
                // Attendee names read off the meeting's contacts, at most 40.
                people =
                    if (booth != null && asset.kind == "meeting") {
                        // Blank names are dropped before the cap, and an empty list is sent as
                        // null.
                        repo.contacts(booth.id).map { it.asPerson() }.filter { it.isNotBlank() }.take(40).ifEmpty { null }
                    } else {
                        null
                    },
            )
        // Re-runs of the same submission reuse the same key, so the relay
        // treats them as one job.
        var idempotency = "${asset.id}:${asset.kind}"
        var turns: List<JobTurn>? = null
        if (bytesOnServer) {
            val all = repo.turns(asset.id)
            // Wait until no turn of the conversation is still pending.
            if (all.any { it.status == "pending" }) return true
            turns =
                all.filter { it.status == "done" }.mapNotNull { turn ->
                    val persian = if (turn.sourceLang == "fa") turn.transcript else turn.translation
                    if (turn.transcript.isBlank() && persian.isBlank()) {
                        null
                    } else {
                        JobTurn(turn.speaker, turn.sourceLang, turn.transcript, persian)
                    }
                }
            if (turns.isEmpty()) {
                repo.setAi(asset.id, "failed", error = t("هیچ نوبتی ترجمه نشده است"))
                return true
            }
            // The key changes whenever the set of turns changes. For example, asset 7 with 3 done
            // turns, the latest updated at 1000, gives "7:turns:3:1000". A later edit or added
            // turn therefore makes a new job, while an unchanged conversation reuses the old one.
            idempotency = "${asset.id}:turns:${turns.size}:${all.maxOf { it.updatedAt }}"
        }

        suspend fun upload(key: String) =
            relay.submitJob(
                asset.kind,
                if (bytesOnServer) null else file,
                if (bytesOnServer) null else asset.mime,
                params.copy(turns = turns),
                key,
            )

        return try {
            var (dto, server) = upload(idempotency)
            if (dto.status == "failed") {
                dto =
                    try {
                        // A failed job is retried server-side on the same job ID.
                        relay.retryJob(server, dto.id)
                    } catch (retryError: RelayException) {
                        // On a 409 the asset is uploaded again under a fresh key.
                        if (retryError.status != 409) throw retryError
                        // The timestamp suffix makes the key unique, so the relay cannot match it
                        // to the conflicting job.
                        val (retryDto, retryServer) = upload("$idempotency:${System.currentTimeMillis()}")
                        server = retryServer
                        retryDto
                    }
            }
            repo.setAi(asset.id, "processing", dto.id, server)
            // Poll at once when the job is already finished, or for cards, which may wait up to 25
            // s. Other kinds are left for the next pass.
            if (dto.status == "done" || dto.status == "failed" || waitFor(asset) > 0) {
                // The stored asset has no job reference yet, so the copy carries the new ID and
                // server into the poll.
                poll(asset.copy(aiJobId = dto.id, aiServer = server), waitFor(asset))
            }
            true
        } catch (e: RelayException) {
            // Retryable and config problems stay queued; anything else fails.
            val status = if (e.retryable || e.configIssue) "queued" else "failed"
            repo.setAi(asset.id, status, error = e.message)
            // A config problem returns false so the caller ends the whole pass; a retryable error
            // stays queued and lets the pass go on.
            !e.configIssue
        }
    }

    /** Poll an in-flight job. True while it should be polled again. */
    private suspend fun poll(
        asset: AssetEntity,
        waitS: Int = 0,
    ): Boolean {
        val jobId = asset.aiJobId
        val server = asset.aiServer
        // A missing job ID or server means the asset is put back in the queue and not polled.
        if (jobId == null || server == null) {
            // No job reference means it never finished being submitted.
            repo.setAi(asset.id, "queued")
            return false
        }
        return try {
            val dto = relay.getJob(server, jobId, waitS)
            when (dto.status) {
                "done" -> {
                    // A missing result is stored and applied as an empty string.
                    val result = dto.result?.toString().orEmpty()
                    repo.setAi(asset.id, "done", jobId, server, result)
                    repo.applyAiResult(asset, result)
                    false
                }

                "failed" -> {
                    repo.setAi(asset.id, "failed", jobId, server, error = dto.error?.message ?: "failed")
                    false
                }

                else -> {
                    true
                }
            }
        } catch (e: RelayException) {
            if (e.status == 404) repo.setAi(asset.id, "queued")
            // Every relay error keeps the job counted as pending. A 404 also sends the asset back
            // to the queue, so it is submitted again.
            true // keep it and try again
        }
    }

    /** How long the foreground card may wait on the server before yielding. */
    private fun waitFor(asset: AssetEntity): Int = if (asset.kind == "card") 25 else 0
}
