/*
 * Sits between callers and the database accessors for events, booths, contacts, assets, turns,
 * expenses and phrases. Each save goes through stamp, so a row's updatedAt always moves forward.
 * Meetings are booths under the reserved event id "meetings". observeEvents hides that event, and
 * ensureMeetings creates it when it is needed. AI results come in as JSON on assets: applyAiResult
 * decodes them by asset kind, fills only the blank booth fields, then hands the people it finds to
 * mergeContacts. Most writes tied to a booth end with touchBooth. Booths, assets and expenses are
 * deleted by setting a flag; turns and phrases are removed outright.
 */
package ir.torvoro.fair.data

import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.BoothRow
import ir.torvoro.fair.data.db.ContactEntity
import ir.torvoro.fair.data.db.EventEntity
import ir.torvoro.fair.data.db.ExpenseEntity
import ir.torvoro.fair.data.db.FairDatabase
import ir.torvoro.fair.data.db.MeetingRow
import ir.torvoro.fair.data.db.PhraseEntity
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.util.Ids
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString

class Repository(private val db: FairDatabase, val files: FileStore) {

    private fun now(): Long = System.currentTimeMillis()

    /**
     * Returns the current time, or one past the previous stamp if the clock has not moved past it.
     * For example, previous 1000 and now 1000 give 1001, so two saves in the same millisecond, or
     * after the clock steps back, still get increasing values.
     */
    private fun stamp(previous: Long): Long = maxOf(now(), previous + 1)

    /**
     * The reserved meetings event is dropped here, so it never shows in the event list even though
     * the table holds it.
     */
    fun observeEvents(): Flow<List<EventEntity>> =
        db.events().observeAll().map { events -> events.filter { it.id != "meetings" } }

    suspend fun ensureMeetings() {
        // Returns early when the event already exists, so repeated calls never reset its name or
        // createdAt.
        if (db.events().get("meetings") != null) return
        val t = now()
        db.events().upsert(
            EventEntity(
                id = "meetings", name = "جلسات",
                city = "Meetings",
                createdAt = t, updatedAt = t,
            ),
        )
    }
    suspend fun events(): List<EventEntity> = db.events().all()
    suspend fun event(id: String) = db.events().get(id)
    suspend fun createEvent(name: String, city: String, startDate: String?, endDate: String?): EventEntity {
        val t = now()
        // Name and city are trimmed, and null dates are stored as empty strings.
        val e = EventEntity(Ids.new(), name.trim(), city.trim(), startDate.orEmpty(), endDate.orEmpty(), t, t)
        db.events().upsert(e)
        return e
    }
    suspend fun saveEvent(event: EventEntity) {
        db.events().upsert(event.copy(updatedAt = stamp(event.updatedAt)))
    }

    /**
     * A blank query returns the whole list. Otherwise the trimmed query is wrapped in % on both
     * sides, so "  abc " searches for "%abc%".
     */
    fun observeBoothRows(eventId: String, query: String): Flow<List<BoothRow>> =
        if (query.isBlank()) db.booths().observeRows(eventId)
        else db.booths().searchRows(eventId, "%${query.trim()}%")

    fun observeBooth(id: String): Flow<BoothEntity?> = db.booths().observe(id)

    suspend fun booth(id: String) = db.booths().get(id)

    fun observeMeetings(query: String): Flow<List<MeetingRow>> =
        if (query.isBlank()) db.booths().observeMeetings()
        else db.booths().searchMeetings("%${query.trim()}%")

    /**
     * Gives each meeting a title and summary from the first of its meeting recordings whose AI
     * status is "done" and whose result decodes. Meetings that already have both are skipped. The
     * meeting is saved only when a field actually changed, so updatedAt does not move for nothing.
     */
    suspend fun nameMeetingsFromDigests() {
        for (m in db.booths().forEvent("meetings")) {
            if (!m.companyFa.isNullOrBlank() && !m.aiSummaryFa.isNullOrBlank()) continue
            // Results that fail to decode are skipped, and the next one is tried. If none decode,
            // the meeting is left alone.
            val r = db.assets().forBooth(m.id)
                .filter { !it.deleted && it.kind == "meeting" && it.aiStatus == "done" }
                .firstNotNullOfOrNull { decode<RecordingResult>(it.aiResult) } ?: continue
            val named = m.copy(
                companyFa = m.companyFa.firstNonBlank(r.title),
                aiSummaryFa = m.aiSummaryFa.firstNonBlank(r.summary),
            )
            if (named != m) saveBooth(named)
        }
    }

    suspend fun createMeeting(): BoothEntity {
        // The reserved event must exist before a booth can point at it.
        ensureMeetings()
        return createBooth("meetings")
    }

    suspend fun createBooth(eventId: String): BoothEntity {
        val t = now()
        val booth = BoothEntity(
            id = Ids.new(), eventId = eventId, code = nextCode(eventId),
            createdAt = t, visitedAt = t, updatedAt = t,
        )
        db.booths().upsert(booth)
        return booth
    }

    /**
     * The event's city, or an empty string if the event is missing, and the codes already used in
     * that event are passed to Cards.nextCode.
     */
    private suspend fun nextCode(eventId: String): String =
        Cards.nextCode(
            db.events().get(eventId)?.city.orEmpty(),
            db.booths().codes(eventId),
        )

    suspend fun importMeeting(
        id: String, title: String, at: Long, summary: String,
    ): BoothEntity? {
        // An id that already exists returns null and writes nothing, so importing the same meeting
        // twice is a no-op. The caller's id is kept rather than a new one being made.
        if (db.booths().get(id) != null) return null
        ensureMeetings()
        val t = now()
        val m = BoothEntity(
            id = id, eventId = "meetings",
            code = nextCode("meetings"), companyFa = title.trim(),
            aiSummaryFa = summary.trim(),
            createdAt = if (at > 0) at else t, visitedAt = t, updatedAt = t,
        )
        db.booths().upsert(m)
        return m
    }

    suspend fun assignMissingCodes() {
        // Booths are handled one at a time, and each is saved before the next code is computed.
        // Two booths in the same event therefore see each other's new code.
        for (b in db.booths().withoutCode()) {
            saveBooth(b.copy(code = nextCode(b.eventId)))
        }
    }
    suspend fun saveBooth(booth: BoothEntity) {
        db.booths().upsert(booth.copy(updatedAt = stamp(booth.updatedAt)))
    }
    suspend fun updateBooth(id: String, change: (BoothEntity) -> BoothEntity) {
        // A missing id does nothing. Whatever `change` returns is saved with a fresh stamp.
        db.booths().get(id)?.let { saveBooth(change(it)) }
    }
    suspend fun deleteBooth(id: String) {
        db.booths().get(id)?.let { saveBooth(it.copy(deleted = true)) }
    }
    suspend fun touchBooth(id: String?) {
        // A null id (a boothless asset or turn) is ignored. Otherwise only the booth's touch time
        // is written.
        if (id != null) db.booths().touch(id, now())
    }

    fun observeContacts(boothId: String): Flow<List<ContactEntity>> = db.contacts().observeForBooth(boothId)
    suspend fun contacts(boothId: String) = db.contacts().forBooth(boothId)
    suspend fun saveContact(contact: ContactEntity) {
        db.contacts().upsert(contact.copy(updatedAt = stamp(contact.updatedAt)))
        touchBooth(contact.boothId)
    }
    suspend fun newContact(boothId: String): ContactEntity {
        // The contact is only built here. It is not stored until saveContact is called.
        val t = now(); return ContactEntity(Ids.new(), boothId, createdAt = t, updatedAt = t)
    }

    /**
     * The AI contacts only fill fields that are blank on a matched contact and never overwrite
     * them. Incoming values with no letter or digit (blank, or a dash) never match, and a match on
     * any one of these fields is enough.
     */
    suspend fun mergeContacts(boothId: String, people: List<AiContact>, source: String) {
        // Only letters and digits are compared, in lower case. "+86 138-0000" and "86 1380 000"
        // both become "861380000" and so match. A value that is empty after this never matches
        // anything.
        fun matches(a: String?, b: String?): Boolean = a.normalize().let { it.isNotEmpty() && it == b.normalize() }
        for (next in people.filter { !it.isEmpty }) {
            // WeChat ids pass through Cards.searchableWeChat before matching, and the result is
            // also what gets stored.
            val normalizedWeChat = Cards.searchableWeChat(next.wechat)
            val next = next.copy(wechat = normalizedWeChat)
            // Read again each time so contacts added earlier in this batch are matched too.
            val existing = db.contacts().forBooth(boothId).firstOrNull {
                // The first stored contact to match on any field wins, even if a later contact
                // would match on more fields.
                matches(next.mobile, it.mobile) || matches(next.phone, it.phone) ||
                    matches(next.wechat, it.wechat) || matches(next.email, it.email) ||
                    matches(next.name, it.name)
            }
            val t = now()
            if (existing != null) {
                val enriched = existing.copy(
                    name = existing.name.firstNonBlank(next.name),
                    nameLatin = existing.nameLatin.firstNonBlank(next.nameLatin),
                    title = existing.title.firstNonBlank(next.title),
                    phone = existing.phone.firstNonBlank(next.phone),
                    mobile = existing.mobile.firstNonBlank(next.mobile),
                    email = existing.email.firstNonBlank(next.email),
                    wechat = existing.wechat.firstNonBlank(next.wechat),
                    whatsapp = existing.whatsapp.firstNonBlank(next.whatsapp),
                )
                // A matched contact is written, with a new stamp, only if at least one blank field
                // was filled in.
                if (enriched != existing) db.contacts().upsert(enriched.copy(updatedAt = stamp(existing.updatedAt)))
            } else {
                // New contacts record where they came from through `source`.
                db.contacts().upsert(
                    ContactEntity(
                        id = Ids.new(), boothId = boothId, name = next.name, nameLatin = next.nameLatin,
                        title = next.title, phone = next.phone, mobile = next.mobile, email = next.email,
                        wechat = next.wechat, whatsapp = next.whatsapp, source = source,
                        createdAt = t, updatedAt = t,
                    ),
                )
            }
        }
        // The booth is touched once, after the whole batch, even when nothing was added or
        // changed.
        touchBooth(boothId)
    }

    private fun String?.normalize(): String = orEmpty().filter { it.isLetterOrDigit() }.lowercase()
    /**
     * A value with content is kept exactly as it is, untrimmed. A blank or null value becomes the
     * trimmed fallback, or "" if there is none. So null.firstNonBlank(" X ") gives "X", and "
     * a".firstNonBlank("b") gives " a".
     */
    private fun String?.firstNonBlank(fallback: String?): String = if (isNullOrBlank()) fallback.orEmpty().trim() else this

    fun observeAssets(boothId: String): Flow<List<AssetEntity>> = db.assets().observeForBooth(boothId)
    fun observeAsset(id: String): Flow<AssetEntity?> = db.assets().observe(id)
    fun observeDailyConversations(): Flow<List<AssetEntity>> = db.assets().observeBoothless("daily", "conversation")
    fun observeDailySigns(): Flow<List<AssetEntity>> = db.assets().observeBoothless("daily", "sign")
    suspend fun asset(id: String) = db.assets().get(id)
    suspend fun assetsForBooth(boothId: String) = db.assets().forBooth(boothId)
    suspend fun pendingAi(): List<AssetEntity> = db.assets().pendingAi()
    /**
     * The asset is stored as given, without stamping updatedAt, unlike saveAsset.
     */
    suspend fun addAsset(asset: AssetEntity): AssetEntity {
        db.assets().upsert(asset); touchBooth(asset.boothId); return asset
    }
    suspend fun saveAsset(asset: AssetEntity) {
        db.assets().upsert(asset.copy(updatedAt = stamp(asset.updatedAt)))
        touchBooth(asset.boothId)
    }
    suspend fun deleteAsset(id: String) {
        db.assets().get(id)?.let { saveAsset(it.copy(deleted = true)) }
    }

    /**
     * Makes the row and its file location but writes neither. The caller persists the asset, for
     * example through addAsset. Voice notes, conversations and meetings start with finishedAt 0;
     * any other kind counts as finished at creation time.
     */
    fun newAsset(eventId: String, boothId: String?, kind: String, mime: String, ext: String, capturedAt: Long = now()): Pair<AssetEntity, File> {
        val id = Ids.new()
        val file = files.newFile(boothId, id, ext)
        val t = now()
        val asset = AssetEntity(
            id = id, eventId = eventId, boothId = boothId, kind = kind, mime = mime,
            path = files.relative(file), capturedAt = capturedAt,
            finishedAt = when (kind) { "voice_note", "conversation", "meeting" -> 0L else -> t },
            createdAt = t, updatedAt = t,
        )
        return asset to file
    }

    suspend fun queueAi(assetId: String) {
        // Any foreignWork entry for this asset is cleared before the asset is marked queued.
        db.foreignWork().remove(assetId)
        setAi(assetId, "queued")
    }

    suspend fun setAi(assetId: String, status: String, jobId: String? = null, server: String? = null, result: String? = null, error: String? = null) {
        val t = now()
        // After the AI fields are written, the asset is read back to find its booth. A missing or
        // boothless asset touches nothing.
        db.assets().updateAi(assetId, status, jobId, server, result, error, t)
        db.assets().get(assetId)?.boothId?.let { touchBooth(it) }
    }

    fun observeTurns(assetId: String) = db.turns().observeForAsset(assetId)
    fun observeTurnsForBooth(boothId: String): Flow<List<TurnEntity>> =
        db.turns().observeForBooth(boothId)
    suspend fun turns(assetId: String) = db.turns().forAsset(assetId)
    suspend fun turnsForBooth(boothId: String) = db.turns().forBooth(boothId)
    suspend fun pendingTurns() = db.turns().pending()
    /**
     * Gives one more than the highest seq stored for the asset.
     */
    suspend fun nextTurnSeq(assetId: String) = db.turns().maxSeq(assetId) + 1
    suspend fun saveTurn(turn: TurnEntity) {
        // Saving a turn as pending first clears any foreignWork entry under the turn's id.
        // saveExpense does the same for expenses.
        if (turn.status == "pending") db.foreignWork().remove(turn.id)
        db.turns().upsert(turn.copy(updatedAt = stamp(turn.updatedAt))); touchBooth(turn.boothId)
    }
    /**
     * The row is deleted, and then its audio file, resolved through the file store. The result of
     * the file delete is not checked.
     */
    suspend fun deleteTurn(turn: TurnEntity) { db.turns().delete(turn.id); turn.audioPath?.let { files.resolve(it).delete() }; touchBooth(turn.boothId) }

    fun observeExpenses(): Flow<List<ExpenseEntity>> = db.expenses().observeAll()
    suspend fun expenses() = db.expenses().all()
    suspend fun pendingExpenses() = db.expenses().pending()
    suspend fun expense(id: String) = db.expenses().get(id)
    suspend fun saveExpense(expense: ExpenseEntity) {
        if (expense.status == "pending") db.foreignWork().remove(expense.id)
        db.expenses().upsert(expense.copy(updatedAt = stamp(expense.updatedAt)))
    }
    suspend fun deleteExpense(id: String) {
        db.expenses().get(id)?.let { saveExpense(it.copy(deleted = true)) }
    }

    fun observePhrases(): Flow<List<PhraseEntity>> = db.phrases().observeAll()
    suspend fun addPhrase(fa: String, zh: String) {
        // Phrases added by the user are stored with the category "custom" and the current time.
        db.phrases().upsert(PhraseEntity(Ids.new(), "custom", fa, zh, now()))
    }
    suspend fun deletePhrase(id: String) {
        db.phrases().delete(id)
    }

    suspend fun applyAiResult(asset: AssetEntity, resultJson: String?) {
        // Assets with no booth, or whose booth is gone, are ignored. So are an unknown kind and
        // JSON that fails to decode.
        val boothId = asset.boothId ?: return
        val booth = db.booths().get(boothId) ?: return
        // Each kind fills only booth fields that are blank. The one exception is a conversation:
        // its non-blank summary replaces the booth summary.
        when (asset.kind) {
            "card" -> decode<CardResult>(resultJson)?.let { r ->
                saveBooth(
                    booth.copy(
                        boothNo = booth.boothNo.firstNonBlank(r.booth.ifBlank { r.company.booth }),
                        companyZh = booth.companyZh.firstNonBlank(r.company.nameZh),
                        companyEn = booth.companyEn.firstNonBlank(r.company.nameEn),
                        companyFa = booth.companyFa.firstNonBlank(r.company.nameFa),
                        products = booth.products.firstNonBlank(r.productsFa.ifBlank { r.productsZh }),
                        website = booth.website.firstNonBlank(r.company.website),
                        address = booth.address.firstNonBlank(r.company.address),
                        city = booth.city.firstNonBlank(r.company.city),
                    ),
                )
                // For a card, a blank booth number falls back to the company's booth, and blank
                // Persian products fall back to Chinese. Contacts are merged after the booth is
                // saved.
                mergeContacts(boothId, r.people, source = "card")
            }
            "brochure" -> decode<BrochureResult>(resultJson)?.let { r ->
                saveBooth(
                    booth.copy(
                        companyZh = booth.companyZh.firstNonBlank(r.company.nameZh),
                        companyEn = booth.companyEn.firstNonBlank(r.company.nameEn),
                        companyFa = booth.companyFa.firstNonBlank(r.company.nameFa),
                        website = booth.website.firstNonBlank(r.company.website),
                        address = booth.address.firstNonBlank(r.company.address),
                        city = booth.city.firstNonBlank(r.company.city),
                        aiSummaryFa = booth.aiSummaryFa.firstNonBlank(r.summaryFa),
                    ),
                )
                // For a brochure, contacts are merged with the source "brochure" after the booth
                // fields are filled.
                mergeContacts(boothId, r.contacts, source = "brochure")
            }
            "conversation" -> decode<ConversationResult>(resultJson)?.let { r ->
                saveBooth(
                    booth.copy(
                        boothNo = booth.boothNo.firstNonBlank(r.company.booth),
                        companyZh = booth.companyZh.firstNonBlank(r.company.nameZh),
                        companyEn = booth.companyEn.firstNonBlank(r.company.nameEn),
                        companyFa = booth.companyFa.firstNonBlank(r.company.nameFa),
                        city = booth.city.firstNonBlank(r.company.city),
                        aiSummaryFa = r.summaryFa.ifBlank { booth.aiSummaryFa },
                    ),
                )
                // For a conversation, contacts are merged with the source "conversation" after the
                // booth is saved.
                mergeContacts(boothId, r.contacts, source = "conversation")
            }
            "meeting" -> decode<RecordingResult>(resultJson)?.let { r ->
                saveBooth(
                    booth.copy(
                        companyFa = booth.companyFa.firstNonBlank(r.title),
                        aiSummaryFa = booth.aiSummaryFa.firstNonBlank(r.summary),
                    ),
                )
            }
        }
    }

    /**
     * Null JSON and any decoding failure both give null, so callers treat bad JSON as having no
     * result.
     */
    private inline fun <reified T> decode(json: String?): T? =
        json?.let { runCatching { AiJson.decodeFromString<T>(it) }.getOrNull() }
}
