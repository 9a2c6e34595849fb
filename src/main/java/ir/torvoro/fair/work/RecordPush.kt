package ir.torvoro.fair.work

import android.content.Context
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.ContactEntity
import ir.torvoro.fair.data.db.EventEntity
import ir.torvoro.fair.data.db.ExpenseEntity
import ir.torvoro.fair.data.db.FairDatabase
import ir.torvoro.fair.data.db.SnippetEntity
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.db.TypingAppEntity
import ir.torvoro.fair.data.db.WordEntity
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.net.PushRecord
import ir.torvoro.fair.net.PushRequest
import ir.torvoro.fair.net.RelayClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Pushes every row changed since the last push (its `updatedAt` past the saved watermark —
 * tombstones included) to the relay, in [BATCH]-row batches that each advance the saved
 * watermark as soon as they land.
 */
class RecordPush(
    context: Context,
    private val db: FairDatabase,
    private val settings: SettingsStore,
    private val relay: RelayClient,
) {
    private val marks = context.getSharedPreferences("push", Context.MODE_PRIVATE)
    /**
     * With explicitNulls off, null fields such as the cleared asset paths are left out of the
     * JSON.
     */
    private val json = Json { encodeDefaults = true; explicitNulls = false }
    private val lock = Mutex()

    /**
     * Restores the last finished push; AT 0 means none yet, giving null.
     */
    val status = MutableStateFlow<PushStatus?>(
        marks.getLong(AT, 0L).takeIf { it > 0 }?.let { PushStatus.Done(it, marks.getInt(COUNT, 0)) },
    )

    /** Pushes everything changed since the watermark. Returns rows sent. On failure records
     *  [PushStatus.Failed] and rethrows; the watermark keeps the batches already sent. */
    suspend fun run(): Int {
        // Serialises runs so two cannot read the same watermark and send the same rows twice.
        lock.withLock {
            // -1 when never pushed, so rows with updatedAt 0 still count as past it.
            val since = marks.getLong(SINCE, -1L)
            // Runs outside the try, so a read failure here rethrows without recording Failed.
            val rows = collect(since)
            try {
                var sent = 0
                if (rows.isNotEmpty()) {
                    val app = settings.current()
                    var mark = since
                    // Sorting across all tables makes each saved watermark cover every earlier
                    // row, so a failed run resumes after the last batch that landed.
                    val sorted = rows.sortedBy { it.updatedAt }
                    for ((i, batch) in sorted.chunked(BATCH).withIndex()) {
                        relay.pushRecords(PushRequest(app.deviceId, "0.26.0", batch))
                        sent += batch.size
                        // Never moves backward: with since 1000 and a batch whose newest row is
                        // 1200, the watermark becomes 1200. When the next batch starts at that
                        // same time, the mark stays just below it, so those rows are sent later.
                        val next = sorted.getOrNull((i + 1) * BATCH)?.updatedAt ?: Long.MAX_VALUE
                        mark = maxOf(mark, minOf(batch.maxOf { it.updatedAt }, next - 1))
                        // Saved per batch, not at the end, so a later failure keeps the progress
                        // already sent.
                        marks.edit().putLong(SINCE, mark).apply()
                    }
                }
                val at = System.currentTimeMillis()
                // An empty run still records Done with count 0.
                marks.edit().putLong(AT, at).putInt(COUNT, sent).apply()
                status.value = PushStatus.Done(at, sent)
                return sent
            } catch (e: Exception) {
                status.value = PushStatus.Failed(System.currentTimeMillis(), e.message ?: e.javaClass.simpleName)
                throw e
            }
        }
    }

    /** Forgets the watermark so the next push re-sends everything. */
    fun reset() {
        marks.edit().remove(SINCE).apply()
    }

    private suspend fun collect(since: Long): List<PushRecord> {
        val out = mutableListOf<PushRecord>()
        fun <T> add(table: String, rows: List<T>, ser: KSerializer<T>, id: (T) -> String, at: (T) -> Long, deleted: (T) -> Boolean) =
            rows.forEach { r ->
                out += PushRecord(table, id(r), at(r), deleted(r), json.encodeToJsonElement(ser, r))
            }

        add("event", db.events().changedSince(since), EventEntity.serializer(), { it.id }, { it.updatedAt }, { it.deleted })
        add("booth", db.booths().changedSince(since), BoothEntity.serializer(), { it.id }, { it.updatedAt }, { it.deleted })
        add("contact", db.contacts().changedSince(since), ContactEntity.serializer(), { it.id }, { it.updatedAt }, { it.deleted })
        // Paths are relative to the media folder, so they name the same place on every device:
        // a pull downloads the file and makes the thumbnail there.
        add("asset", db.assets().changedSince(since), AssetEntity.serializer(), { it.id }, { it.updatedAt }, { it.deleted })
        // Turns here and typing apps below are always sent as not deleted; typing apps are keyed
        // by package name.
        add("turn", db.turns().changedSince(since), TurnEntity.serializer(), { it.id }, { it.updatedAt }, { false })
        add("expense", db.expenses().changedSince(since), ExpenseEntity.serializer(), { it.id }, { it.updatedAt }, { it.deleted })
        add("word", db.words().changedSince(since), WordEntity.serializer(), { it.id }, { it.updatedAt }, { it.deleted })
        add("snippet", db.snippets().changedSince(since), SnippetEntity.serializer(), { it.id }, { it.updatedAt }, { it.deleted })
        add("typing_app", db.typingApps().changedSince(since), TypingAppEntity.serializer(), { it.packageName }, { it.updatedAt }, { false })
        return out
    }
    /** Moves the watermark forward to [upTo] if it is behind. */
    fun skipUpTo(upTo: Long) {
        if (marks.getLong(SINCE, -1L) < upTo) marks.edit().putLong(SINCE, upTo).apply()
    }

    private companion object {
        const val SINCE = "since" // watermark: newest updatedAt already pushed
        const val AT = "at"       // when the last push finished (0 = never)
        const val COUNT = "count" // rows sent in it
        const val BATCH = 300      // rows per request
    }
}
