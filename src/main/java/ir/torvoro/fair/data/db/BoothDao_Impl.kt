/*
 * Implements the booth data-access contract on a Room database. It prepares raw SQLite statements,
 * binds parameters by position, and maps each result row back into BoothEntity, BoothRow or
 * MeetingRow objects. Writes go through one upsert adapter, which tries an insert and falls back
 * to an update on a unique-constraint conflict, plus three targeted UPDATE statements for the
 * update timestamp, the remote folder and the sync mark. Reads come as Flows built with
 * createFlow, which re-run their query whenever a listed table changes, or as one-shot suspend
 * reads run through performSuspending. The deleted column marks soft deletion, and the updatedAt
 * and metaSyncedAt columns together decide which booths count as changed since the last sync.
 */
package ir.torvoro.fair.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every method borrows a connection from db through Room helpers rather than holding one. Each
 * prepared statement lives only for one call and is closed in a finally block, so calls share no
 * statement state. Readers look up column positions by name at run time, so the column order of
 * the booths table does not affect them. Writers bind by fixed position instead.
 */
class BoothDao_Impl(
  private val db: RoomDatabase,
) : BoothDao {
  /**
   * Holds both halves of the upsert. The insert adapter runs first; when that insert fails on a
   * unique constraint, the update adapter rewrites the existing row matched by id. Both halves
   * bind the same 23 columns in the same order, so adding a field to BoothEntity means editing
   * both query strings and both bind methods together.
   */
  private val upsertAdapterOfBoothEntity: EntityUpsertAdapter<BoothEntity> =
      EntityUpsertAdapter<BoothEntity>(object : EntityInsertAdapter<BoothEntity>() {
    // Lists 23 columns and 23 placeholders, and each column's position here is the index used in
    // bind below. OR ABORT makes a duplicate id raise a constraint error instead of replacing the
    // row, which is the signal the upsert adapter needs to switch to the update path.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `booths` (`id`,`eventId`,`code`,`boothNo`,`hall`,`companyZh`,`companyEn`,`companyFa`,`products`,`website`,`address`,`city`,`rating`,`status`,`tags`,`notes`,`aiSummaryFa`,`visitedAt`,`createdAt`,`updatedAt`,`deleted`,`remoteFolder`,`metaSyncedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds fields in the exact column order of the INSERT, using one-based indexes: index 1 is id
    // and index 23 is metaSyncedAt. Every text field except remoteFolder is bound with bindText
    // and no null check.
    protected override fun bind(statement: SQLiteStatement, entity: BoothEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.eventId)
      statement.bindText(3, entity.code)
      statement.bindText(4, entity.boothNo)
      statement.bindText(5, entity.hall)
      statement.bindText(6, entity.companyZh)
      statement.bindText(7, entity.companyEn)
      statement.bindText(8, entity.companyFa)
      statement.bindText(9, entity.products)
      statement.bindText(10, entity.website)
      statement.bindText(11, entity.address)
      statement.bindText(12, entity.city)
      // SQLite stores integers as 64-bit values, so the Int rating is widened here and narrowed
      // back with toInt when read.
      statement.bindLong(13, entity.rating.toLong())
      statement.bindText(14, entity.status)
      statement.bindText(15, entity.tags)
      statement.bindText(16, entity.notes)
      statement.bindText(17, entity.aiSummaryFa)
      statement.bindLong(18, entity.visitedAt)
      statement.bindLong(19, entity.createdAt)
      statement.bindLong(20, entity.updatedAt)
      // SQLite has no boolean type, so deleted is stored as 1 for true and 0 for false. The
      // queries below filter with deleted = 0, and the readers turn the number back into a boolean
      // with != 0.
      val _tmp: Int = if (entity.deleted) 1 else 0
      statement.bindLong(21, _tmp.toLong())
      // remoteFolder is the only nullable field. A null value is stored as SQL NULL rather than as
      // text, and readers check isNull before calling getText on that column.
      val _tmpRemoteFolder: String? = entity.remoteFolder
      if (_tmpRemoteFolder == null) {
        statement.bindNull(22)
      } else {
        statement.bindText(22, _tmpRemoteFolder)
      }
      // metaSyncedAt is stored exactly as the entity carries it. Comparing it with updatedAt is
      // how changedSinceSync decides whether a booth still needs syncing.
      statement.bindLong(23, entity.metaSyncedAt)
    }
  }, object : EntityDeleteOrUpdateAdapter<BoothEntity>() {
    // Overwrites every column, id included, of the row whose id matches. The SET list follows the
    // same order as the INSERT, so both bind methods use the same indexes 1 to 23.
    protected override fun createQuery(): String = "UPDATE `booths` SET `id` = ?,`eventId` = ?,`code` = ?,`boothNo` = ?,`hall` = ?,`companyZh` = ?,`companyEn` = ?,`companyFa` = ?,`products` = ?,`website` = ?,`address` = ?,`city` = ?,`rating` = ?,`status` = ?,`tags` = ?,`notes` = ?,`aiSummaryFa` = ?,`visitedAt` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`remoteFolder` = ?,`metaSyncedAt` = ? WHERE `id` = ?"

    // Binds indexes 1 to 23 exactly as the insert binder does, then binds one extra parameter for
    // the WHERE clause.
    protected override fun bind(statement: SQLiteStatement, entity: BoothEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.eventId)
      statement.bindText(3, entity.code)
      statement.bindText(4, entity.boothNo)
      statement.bindText(5, entity.hall)
      statement.bindText(6, entity.companyZh)
      statement.bindText(7, entity.companyEn)
      statement.bindText(8, entity.companyFa)
      statement.bindText(9, entity.products)
      statement.bindText(10, entity.website)
      statement.bindText(11, entity.address)
      statement.bindText(12, entity.city)
      statement.bindLong(13, entity.rating.toLong())
      statement.bindText(14, entity.status)
      statement.bindText(15, entity.tags)
      statement.bindText(16, entity.notes)
      statement.bindText(17, entity.aiSummaryFa)
      statement.bindLong(18, entity.visitedAt)
      statement.bindLong(19, entity.createdAt)
      statement.bindLong(20, entity.updatedAt)
      val _tmp: Int = if (entity.deleted) 1 else 0
      statement.bindLong(21, _tmp.toLong())
      val _tmpRemoteFolder: String? = entity.remoteFolder
      if (_tmpRemoteFolder == null) {
        statement.bindNull(22)
      } else {
        statement.bindText(22, _tmpRemoteFolder)
      }
      statement.bindLong(23, entity.metaSyncedAt)
      // Index 24 is the WHERE id. It is the same entity.id bound at index 1, so the update targets
      // the existing row with that id and leaves its id unchanged. Example: upserting a booth with
      // id b1 that already exists fails the insert, then rewrites row b1 in place.
      statement.bindText(24, entity.id)
    }
  })

  /**
   * Runs as a write (read-only flag false) inside a transaction (second flag true), so the insert
   * attempt and any fallback update commit or roll back together. With an existing id, every
   * stored field is replaced by the value booth carries, including deleted and metaSyncedAt.
   */
  public override suspend fun upsert(booth: BoothEntity): Unit = performSuspending(db, false, true)
      { _connection ->
    upsertAdapterOfBoothEntity.upsert(_connection, booth)
  }

  /**
   * Emits the not-deleted booths of one event, most recent visitedAt first. Each booth is paired
   * with counts and a cover image path taken from its assets. The list is emitted again whenever
   * the assets or booths table changes.
   */
  public override fun observeRows(eventId: String): Flow<List<BoothRow>> {
    // Each correlated subquery runs once per booth and skips deleted assets. mediaCount counts
    // photo and video assets, conversationCount counts conversation assets, and aiPending counts
    // assets of any kind whose aiStatus is queued or processing. coverPath picks one photo, card
    // or brochure: a.kind = 'photo' is 1 for photos and 0 otherwise, so DESC puts photos first,
    // then the latest capturedAt wins. COALESCE returns thumbPath when present, else path.
    // Example: a card captured at 9 and a photo at 5 yield the photo.
    val _sql: String = """
        |
        |    SELECT b.*,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind IN ('photo','video')) AS mediaCount,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'conversation') AS conversationCount,
        |      (SELECT COALESCE(a.thumbPath, a.path) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0
        |         AND a.kind IN ('photo','card','brochure') ORDER BY a.kind = 'photo' DESC, a.capturedAt DESC LIMIT 1) AS coverPath,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.aiStatus IN ('queued','processing')) AS aiPending
        |    FROM booths b
        | WHERE b.eventId = ? AND b.deleted = 0 ORDER BY b.visitedAt DESC
        |""".trimMargin()
    // The first argument false means the query runs outside a transaction. The table array is the
    // invalidation set: a change to any listed table re-runs this block and emits a fresh list. A
    // change to a table not listed here does not refresh the flow, so any new subquery over
    // another table needs that table's name added.
    return createFlow(db, false, arrayOf("assets", "booths")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the statement whether mapping succeeds or getColumnIndexOrThrow
      // throws, so no emission leaves a prepared statement open.
      try {
        var _argIndex: Int = 1
        // The query has one placeholder, the eventId in the outer WHERE clause.
        _stmt.bindText(_argIndex, eventId)
        // Column positions are resolved by name once per run, before the row loop.
        // getColumnIndexOrThrow raises an error if a name is missing from the result, so renaming
        // a column in the SQL without updating these lookups fails at run time rather than reading
        // the wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBoothNo: Int = getColumnIndexOrThrow(_stmt, "boothNo")
        val _columnIndexOfHall: Int = getColumnIndexOrThrow(_stmt, "hall")
        val _columnIndexOfCompanyZh: Int = getColumnIndexOrThrow(_stmt, "companyZh")
        val _columnIndexOfCompanyEn: Int = getColumnIndexOrThrow(_stmt, "companyEn")
        val _columnIndexOfCompanyFa: Int = getColumnIndexOrThrow(_stmt, "companyFa")
        val _columnIndexOfProducts: Int = getColumnIndexOrThrow(_stmt, "products")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAiSummaryFa: Int = getColumnIndexOrThrow(_stmt, "aiSummaryFa")
        val _columnIndexOfVisitedAt: Int = getColumnIndexOrThrow(_stmt, "visitedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfRemoteFolder: Int = getColumnIndexOrThrow(_stmt, "remoteFolder")
        val _columnIndexOfMetaSyncedAt: Int = getColumnIndexOrThrow(_stmt, "metaSyncedAt")
        // These four names come from the AS aliases in the query, not from the booths table, and
        // must match those aliases exactly.
        val _columnIndexOfMediaCount: Int = getColumnIndexOrThrow(_stmt, "mediaCount")
        val _columnIndexOfConversationCount: Int = getColumnIndexOrThrow(_stmt, "conversationCount")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfAiPending: Int = getColumnIndexOrThrow(_stmt, "aiPending")
        val _result: MutableList<BoothRow> = mutableListOf()
        // step moves forward one row at a time and returns false after the last row. An event with
        // no live booths therefore yields an empty list, not null.
        while (_stmt.step()) {
          val _item: BoothRow
          // The booth part is rebuilt field by field from b.*. deleted becomes a boolean through
          // != 0, and remoteFolder and coverPath become null when their column is NULL. coverPath
          // is NULL whenever the booth has no live photo, card or brochure, because the scalar
          // subquery then returns no row. The count columns come from COUNT(*) and are never NULL.
          _item = BoothRow(booth = BoothEntity(id = _stmt.getText(_columnIndexOfId), eventId =
              _stmt.getText(_columnIndexOfEventId), code = _stmt.getText(_columnIndexOfCode), boothNo
              = _stmt.getText(_columnIndexOfBoothNo), hall = _stmt.getText(_columnIndexOfHall),
              companyZh = _stmt.getText(_columnIndexOfCompanyZh), companyEn =
              _stmt.getText(_columnIndexOfCompanyEn), companyFa = _stmt.getText(_columnIndexOfCompanyFa),
              products = _stmt.getText(_columnIndexOfProducts), website =
              _stmt.getText(_columnIndexOfWebsite), address = _stmt.getText(_columnIndexOfAddress),
              city = _stmt.getText(_columnIndexOfCity), rating = _stmt.getLong(_columnIndexOfRating).toInt(),
              status = _stmt.getText(_columnIndexOfStatus), tags = _stmt.getText(_columnIndexOfTags),
              notes = _stmt.getText(_columnIndexOfNotes), aiSummaryFa =
              _stmt.getText(_columnIndexOfAiSummaryFa), visitedAt = _stmt.getLong(_columnIndexOfVisitedAt),
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt), updatedAt =
              _stmt.getLong(_columnIndexOfUpdatedAt), deleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
              != 0, remoteFolder = if (_stmt.isNull(_columnIndexOfRemoteFolder)) null else
              _stmt.getText(_columnIndexOfRemoteFolder), metaSyncedAt =
              _stmt.getLong(_columnIndexOfMetaSyncedAt)), mediaCount =
              _stmt.getLong(_columnIndexOfMediaCount).toInt(), conversationCount =
              _stmt.getLong(_columnIndexOfConversationCount).toInt(), coverPath = if
              (_stmt.isNull(_columnIndexOfCoverPath)) null else _stmt.getText(_columnIndexOfCoverPath),
              aiPending = _stmt.getLong(_columnIndexOfAiPending).toInt())
          _result.add(_item)
        }
        // The list is the block's value, which createFlow emits to collectors on each run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the same row shape as observeRows, limited to booths where q matches a booth field,
   * one of its live contacts, a conversation turn, or a live asset's caption or AI result. q is
   * bound unchanged into every LIKE, so the caller supplies any wildcards. With q = %abc%, a booth
   * matches when any listed column contains abc; with q = abc, only values equal to abc match,
   * ignoring ASCII case as SQLite's LIKE does.
   */
  public override fun searchRows(eventId: String, q: String): Flow<List<BoothRow>> {
    // The IN list unions booth ids from four sources. The inner booths branch filters neither by
    // event nor by deletion; the outer WHERE on b.eventId and b.deleted applies both limits to
    // every match. UNION removes duplicate ids, so a booth that matches in several sources appears
    // once. The asset counts in the select list and the asset search in the IN list each apply
    // deleted = 0 on their own.
    val _sql: String = """
        |
        |    SELECT b.*,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind IN ('photo','video')) AS mediaCount,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'conversation') AS conversationCount,
        |      (SELECT COALESCE(a.thumbPath, a.path) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0
        |         AND a.kind IN ('photo','card','brochure') ORDER BY a.kind = 'photo' DESC, a.capturedAt DESC LIMIT 1) AS coverPath,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.aiStatus IN ('queued','processing')) AS aiPending
        |    FROM booths b
        | WHERE b.eventId = ? AND b.deleted = 0 AND b.id IN (
        |            SELECT id FROM booths WHERE code LIKE ? OR companyZh LIKE ? OR companyEn LIKE ? OR companyFa LIKE ? OR boothNo LIKE ?
        |              OR hall LIKE ? OR products LIKE ? OR notes LIKE ? OR aiSummaryFa LIKE ? OR tags LIKE ? OR city LIKE ?
        |            UNION SELECT boothId FROM contacts WHERE deleted = 0 AND (name LIKE ? OR nameLatin LIKE ? OR phone LIKE ?
        |              OR mobile LIKE ? OR wechat LIKE ? OR email LIKE ?)
        |            UNION SELECT boothId FROM turns WHERE boothId IS NOT NULL AND (transcript LIKE ? OR translation LIKE ?)
        |            UNION SELECT boothId FROM assets WHERE deleted = 0 AND boothId IS NOT NULL AND (caption LIKE ? OR aiResult LIKE ?)
        |        ) ORDER BY b.visitedAt DESC
        |""".trimMargin()
    // Also watches contacts and turns because matches can come from those tables, so an edited
    // contact name or transcript re-runs the search.
    return createFlow(db, false, arrayOf("assets", "booths", "contacts", "turns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered in the order they appear in the text. Index 1 is the outer
        // eventId, and indexes 2 to 22 are the 21 LIKE placeholders: 11 over booths, 6 over
        // contacts, 2 over turns and 2 over assets. Every index after 1 receives the same q, so
        // adding a searched column only needs one more bind and a matching total.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        _argIndex = 2
        _stmt.bindText(_argIndex, q)
        _argIndex = 3
        _stmt.bindText(_argIndex, q)
        _argIndex = 4
        _stmt.bindText(_argIndex, q)
        _argIndex = 5
        _stmt.bindText(_argIndex, q)
        _argIndex = 6
        _stmt.bindText(_argIndex, q)
        _argIndex = 7
        _stmt.bindText(_argIndex, q)
        _argIndex = 8
        _stmt.bindText(_argIndex, q)
        _argIndex = 9
        _stmt.bindText(_argIndex, q)
        _argIndex = 10
        _stmt.bindText(_argIndex, q)
        _argIndex = 11
        _stmt.bindText(_argIndex, q)
        _argIndex = 12
        _stmt.bindText(_argIndex, q)
        _argIndex = 13
        _stmt.bindText(_argIndex, q)
        _argIndex = 14
        _stmt.bindText(_argIndex, q)
        _argIndex = 15
        _stmt.bindText(_argIndex, q)
        _argIndex = 16
        _stmt.bindText(_argIndex, q)
        _argIndex = 17
        _stmt.bindText(_argIndex, q)
        _argIndex = 18
        _stmt.bindText(_argIndex, q)
        _argIndex = 19
        _stmt.bindText(_argIndex, q)
        _argIndex = 20
        _stmt.bindText(_argIndex, q)
        _argIndex = 21
        _stmt.bindText(_argIndex, q)
        _argIndex = 22
        _stmt.bindText(_argIndex, q)
        // Uses the same name-based lookups as observeRows. The result shape is identical, so the
        // two mapping blocks must change together.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBoothNo: Int = getColumnIndexOrThrow(_stmt, "boothNo")
        val _columnIndexOfHall: Int = getColumnIndexOrThrow(_stmt, "hall")
        val _columnIndexOfCompanyZh: Int = getColumnIndexOrThrow(_stmt, "companyZh")
        val _columnIndexOfCompanyEn: Int = getColumnIndexOrThrow(_stmt, "companyEn")
        val _columnIndexOfCompanyFa: Int = getColumnIndexOrThrow(_stmt, "companyFa")
        val _columnIndexOfProducts: Int = getColumnIndexOrThrow(_stmt, "products")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAiSummaryFa: Int = getColumnIndexOrThrow(_stmt, "aiSummaryFa")
        val _columnIndexOfVisitedAt: Int = getColumnIndexOrThrow(_stmt, "visitedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfRemoteFolder: Int = getColumnIndexOrThrow(_stmt, "remoteFolder")
        val _columnIndexOfMetaSyncedAt: Int = getColumnIndexOrThrow(_stmt, "metaSyncedAt")
        val _columnIndexOfMediaCount: Int = getColumnIndexOrThrow(_stmt, "mediaCount")
        val _columnIndexOfConversationCount: Int = getColumnIndexOrThrow(_stmt, "conversationCount")
        val _columnIndexOfCoverPath: Int = getColumnIndexOrThrow(_stmt, "coverPath")
        val _columnIndexOfAiPending: Int = getColumnIndexOrThrow(_stmt, "aiPending")
        val _result: MutableList<BoothRow> = mutableListOf()
        // Rows arrive already ordered by visitedAt descending, and the loop keeps that order.
        while (_stmt.step()) {
          val _item: BoothRow
          _item = BoothRow(booth = BoothEntity(id = _stmt.getText(_columnIndexOfId), eventId =
              _stmt.getText(_columnIndexOfEventId), code = _stmt.getText(_columnIndexOfCode), boothNo
              = _stmt.getText(_columnIndexOfBoothNo), hall = _stmt.getText(_columnIndexOfHall),
              companyZh = _stmt.getText(_columnIndexOfCompanyZh), companyEn =
              _stmt.getText(_columnIndexOfCompanyEn), companyFa = _stmt.getText(_columnIndexOfCompanyFa),
              products = _stmt.getText(_columnIndexOfProducts), website =
              _stmt.getText(_columnIndexOfWebsite), address = _stmt.getText(_columnIndexOfAddress),
              city = _stmt.getText(_columnIndexOfCity), rating = _stmt.getLong(_columnIndexOfRating).toInt(),
              status = _stmt.getText(_columnIndexOfStatus), tags = _stmt.getText(_columnIndexOfTags),
              notes = _stmt.getText(_columnIndexOfNotes), aiSummaryFa =
              _stmt.getText(_columnIndexOfAiSummaryFa), visitedAt = _stmt.getLong(_columnIndexOfVisitedAt),
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt), updatedAt =
              _stmt.getLong(_columnIndexOfUpdatedAt), deleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
              != 0, remoteFolder = if (_stmt.isNull(_columnIndexOfRemoteFolder)) null else
              _stmt.getText(_columnIndexOfRemoteFolder), metaSyncedAt =
              _stmt.getLong(_columnIndexOfMetaSyncedAt)), mediaCount =
              _stmt.getLong(_columnIndexOfMediaCount).toInt(), conversationCount =
              _stmt.getLong(_columnIndexOfConversationCount).toInt(), coverPath = if
              (_stmt.isNull(_columnIndexOfCoverPath)) null else _stmt.getText(_columnIndexOfCoverPath),
              aiPending = _stmt.getLong(_columnIndexOfAiPending).toInt())
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the not-deleted booths whose eventId is the fixed value meetings, most recent visitedAt
   * first. Each booth comes with recording and AI-processing figures from its assets and a count
   * of its live contacts. Nothing is bound, because the event id is written into the SQL text.
   */
  public override fun observeMeetings(): Flow<List<MeetingRow>> {
    // recordedMs sums durationMs over live meeting assets. SUM gives NULL when there are no rows,
    // and COALESCE turns that into 0. recording counts live meeting assets whose finishedAt is 0.
    // writing counts meeting and conversation assets with aiStatus queued or processing, failed
    // counts those with aiStatus failed, and people counts live contacts. Example: meetings of
    // 60000 and 30000 ms give recordedMs 90000.
    val _sql: String = """
        |
        |    SELECT b.*,
        |      (SELECT COALESCE(SUM(a.durationMs), 0) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'meeting') AS recordedMs,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'meeting' AND a.finishedAt = 0) AS recording,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind IN ('meeting','conversation')
        |         AND a.aiStatus IN ('queued','processing')) AS writing,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind IN ('meeting','conversation') AND a.aiStatus = 'failed') AS failed,
        |      (SELECT COUNT(*) FROM contacts c WHERE c.boothId = b.id AND c.deleted = 0) AS people
        |    FROM booths b
        | WHERE b.eventId = 'meetings' AND b.deleted = 0 ORDER BY b.visitedAt DESC
        |""".trimMargin()
    // contacts is in the invalidation set because people counts them. turns is absent because this
    // query never reads it.
    return createFlow(db, false, arrayOf("assets", "contacts", "booths")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBoothNo: Int = getColumnIndexOrThrow(_stmt, "boothNo")
        val _columnIndexOfHall: Int = getColumnIndexOrThrow(_stmt, "hall")
        val _columnIndexOfCompanyZh: Int = getColumnIndexOrThrow(_stmt, "companyZh")
        val _columnIndexOfCompanyEn: Int = getColumnIndexOrThrow(_stmt, "companyEn")
        val _columnIndexOfCompanyFa: Int = getColumnIndexOrThrow(_stmt, "companyFa")
        val _columnIndexOfProducts: Int = getColumnIndexOrThrow(_stmt, "products")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAiSummaryFa: Int = getColumnIndexOrThrow(_stmt, "aiSummaryFa")
        val _columnIndexOfVisitedAt: Int = getColumnIndexOrThrow(_stmt, "visitedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfRemoteFolder: Int = getColumnIndexOrThrow(_stmt, "remoteFolder")
        val _columnIndexOfMetaSyncedAt: Int = getColumnIndexOrThrow(_stmt, "metaSyncedAt")
        // recordedMs is kept as a Long, while the four counters are narrowed to Int when the row
        // is built.
        val _columnIndexOfRecordedMs: Int = getColumnIndexOrThrow(_stmt, "recordedMs")
        val _columnIndexOfRecording: Int = getColumnIndexOrThrow(_stmt, "recording")
        val _columnIndexOfWriting: Int = getColumnIndexOrThrow(_stmt, "writing")
        val _columnIndexOfFailed: Int = getColumnIndexOrThrow(_stmt, "failed")
        val _columnIndexOfPeople: Int = getColumnIndexOrThrow(_stmt, "people")
        val _result: MutableList<MeetingRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: MeetingRow
          // Booth fields map exactly as in observeRows, and only the trailing aggregate fields
          // differ. All of those aggregates are non-null because they come from COUNT or COALESCE.
          _item = MeetingRow(booth = BoothEntity(id = _stmt.getText(_columnIndexOfId), eventId =
              _stmt.getText(_columnIndexOfEventId), code = _stmt.getText(_columnIndexOfCode), boothNo
              = _stmt.getText(_columnIndexOfBoothNo), hall = _stmt.getText(_columnIndexOfHall),
              companyZh = _stmt.getText(_columnIndexOfCompanyZh), companyEn =
              _stmt.getText(_columnIndexOfCompanyEn), companyFa = _stmt.getText(_columnIndexOfCompanyFa),
              products = _stmt.getText(_columnIndexOfProducts), website =
              _stmt.getText(_columnIndexOfWebsite), address = _stmt.getText(_columnIndexOfAddress),
              city = _stmt.getText(_columnIndexOfCity), rating = _stmt.getLong(_columnIndexOfRating).toInt(),
              status = _stmt.getText(_columnIndexOfStatus), tags = _stmt.getText(_columnIndexOfTags),
              notes = _stmt.getText(_columnIndexOfNotes), aiSummaryFa =
              _stmt.getText(_columnIndexOfAiSummaryFa), visitedAt = _stmt.getLong(_columnIndexOfVisitedAt),
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt), updatedAt =
              _stmt.getLong(_columnIndexOfUpdatedAt), deleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
              != 0, remoteFolder = if (_stmt.isNull(_columnIndexOfRemoteFolder)) null else
              _stmt.getText(_columnIndexOfRemoteFolder), metaSyncedAt =
              _stmt.getLong(_columnIndexOfMetaSyncedAt)), recordedMs =
              _stmt.getLong(_columnIndexOfRecordedMs), recording =
              _stmt.getLong(_columnIndexOfRecording).toInt(), writing =
              _stmt.getLong(_columnIndexOfWriting).toInt(), failed =
              _stmt.getLong(_columnIndexOfFailed).toInt(), people =
              _stmt.getLong(_columnIndexOfPeople).toInt())
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Applies the same four-source LIKE search as searchRows to the meetings booths, and returns
   * MeetingRow figures instead of BoothRow ones. q is bound unchanged, so the caller adds any
   * wildcards.
   */
  public override fun searchMeetings(q: String): Flow<List<MeetingRow>> {
    // The IN list is identical to the one in searchRows. The outer filter uses the literal eventId
    // meetings, so this query has one placeholder fewer.
    val _sql: String = """
        |
        |    SELECT b.*,
        |      (SELECT COALESCE(SUM(a.durationMs), 0) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'meeting') AS recordedMs,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind = 'meeting' AND a.finishedAt = 0) AS recording,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind IN ('meeting','conversation')
        |         AND a.aiStatus IN ('queued','processing')) AS writing,
        |      (SELECT COUNT(*) FROM assets a WHERE a.boothId = b.id AND a.deleted = 0 AND a.kind IN ('meeting','conversation') AND a.aiStatus = 'failed') AS failed,
        |      (SELECT COUNT(*) FROM contacts c WHERE c.boothId = b.id AND c.deleted = 0) AS people
        |    FROM booths b
        | WHERE b.eventId = 'meetings' AND b.deleted = 0 AND b.id IN (
        |            SELECT id FROM booths WHERE code LIKE ? OR companyZh LIKE ? OR companyEn LIKE ? OR companyFa LIKE ? OR boothNo LIKE ?
        |              OR hall LIKE ? OR products LIKE ? OR notes LIKE ? OR aiSummaryFa LIKE ? OR tags LIKE ? OR city LIKE ?
        |            UNION SELECT boothId FROM contacts WHERE deleted = 0 AND (name LIKE ? OR nameLatin LIKE ? OR phone LIKE ?
        |              OR mobile LIKE ? OR wechat LIKE ? OR email LIKE ?)
        |            UNION SELECT boothId FROM turns WHERE boothId IS NOT NULL AND (transcript LIKE ? OR translation LIKE ?)
        |            UNION SELECT boothId FROM assets WHERE deleted = 0 AND boothId IS NOT NULL AND (caption LIKE ? OR aiResult LIKE ?)
        |        ) ORDER BY b.visitedAt DESC
        |""".trimMargin()
    // Includes turns, unlike observeMeetings, because the search reads transcripts and
    // translations.
    return createFlow(db, false, arrayOf("assets", "contacts", "booths", "turns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // With no eventId placeholder, q fills all 21 indexes starting at 1. Binding a 22nd index
        // here would be outside the statement's parameter range.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, q)
        _argIndex = 2
        _stmt.bindText(_argIndex, q)
        _argIndex = 3
        _stmt.bindText(_argIndex, q)
        _argIndex = 4
        _stmt.bindText(_argIndex, q)
        _argIndex = 5
        _stmt.bindText(_argIndex, q)
        _argIndex = 6
        _stmt.bindText(_argIndex, q)
        _argIndex = 7
        _stmt.bindText(_argIndex, q)
        _argIndex = 8
        _stmt.bindText(_argIndex, q)
        _argIndex = 9
        _stmt.bindText(_argIndex, q)
        _argIndex = 10
        _stmt.bindText(_argIndex, q)
        _argIndex = 11
        _stmt.bindText(_argIndex, q)
        _argIndex = 12
        _stmt.bindText(_argIndex, q)
        _argIndex = 13
        _stmt.bindText(_argIndex, q)
        _argIndex = 14
        _stmt.bindText(_argIndex, q)
        _argIndex = 15
        _stmt.bindText(_argIndex, q)
        _argIndex = 16
        _stmt.bindText(_argIndex, q)
        _argIndex = 17
        _stmt.bindText(_argIndex, q)
        _argIndex = 18
        _stmt.bindText(_argIndex, q)
        _argIndex = 19
        _stmt.bindText(_argIndex, q)
        _argIndex = 20
        _stmt.bindText(_argIndex, q)
        _argIndex = 21
        _stmt.bindText(_argIndex, q)
        // Same lookups and mapping as observeMeetings, so changes to either block must be made in
        // both.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBoothNo: Int = getColumnIndexOrThrow(_stmt, "boothNo")
        val _columnIndexOfHall: Int = getColumnIndexOrThrow(_stmt, "hall")
        val _columnIndexOfCompanyZh: Int = getColumnIndexOrThrow(_stmt, "companyZh")
        val _columnIndexOfCompanyEn: Int = getColumnIndexOrThrow(_stmt, "companyEn")
        val _columnIndexOfCompanyFa: Int = getColumnIndexOrThrow(_stmt, "companyFa")
        val _columnIndexOfProducts: Int = getColumnIndexOrThrow(_stmt, "products")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAiSummaryFa: Int = getColumnIndexOrThrow(_stmt, "aiSummaryFa")
        val _columnIndexOfVisitedAt: Int = getColumnIndexOrThrow(_stmt, "visitedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfRemoteFolder: Int = getColumnIndexOrThrow(_stmt, "remoteFolder")
        val _columnIndexOfMetaSyncedAt: Int = getColumnIndexOrThrow(_stmt, "metaSyncedAt")
        val _columnIndexOfRecordedMs: Int = getColumnIndexOrThrow(_stmt, "recordedMs")
        val _columnIndexOfRecording: Int = getColumnIndexOrThrow(_stmt, "recording")
        val _columnIndexOfWriting: Int = getColumnIndexOrThrow(_stmt, "writing")
        val _columnIndexOfFailed: Int = getColumnIndexOrThrow(_stmt, "failed")
        val _columnIndexOfPeople: Int = getColumnIndexOrThrow(_stmt, "people")
        val _result: MutableList<MeetingRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: MeetingRow
          _item = MeetingRow(booth = BoothEntity(id = _stmt.getText(_columnIndexOfId), eventId =
              _stmt.getText(_columnIndexOfEventId), code = _stmt.getText(_columnIndexOfCode), boothNo
              = _stmt.getText(_columnIndexOfBoothNo), hall = _stmt.getText(_columnIndexOfHall),
              companyZh = _stmt.getText(_columnIndexOfCompanyZh), companyEn =
              _stmt.getText(_columnIndexOfCompanyEn), companyFa = _stmt.getText(_columnIndexOfCompanyFa),
              products = _stmt.getText(_columnIndexOfProducts), website =
              _stmt.getText(_columnIndexOfWebsite), address = _stmt.getText(_columnIndexOfAddress),
              city = _stmt.getText(_columnIndexOfCity), rating = _stmt.getLong(_columnIndexOfRating).toInt(),
              status = _stmt.getText(_columnIndexOfStatus), tags = _stmt.getText(_columnIndexOfTags),
              notes = _stmt.getText(_columnIndexOfNotes), aiSummaryFa =
              _stmt.getText(_columnIndexOfAiSummaryFa), visitedAt = _stmt.getLong(_columnIndexOfVisitedAt),
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt), updatedAt =
              _stmt.getLong(_columnIndexOfUpdatedAt), deleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
              != 0, remoteFolder = if (_stmt.isNull(_columnIndexOfRemoteFolder)) null else
              _stmt.getText(_columnIndexOfRemoteFolder), metaSyncedAt =
              _stmt.getLong(_columnIndexOfMetaSyncedAt)), recordedMs =
              _stmt.getLong(_columnIndexOfRecordedMs), recording =
              _stmt.getLong(_columnIndexOfRecording).toInt(), writing =
              _stmt.getLong(_columnIndexOfWriting).toInt(), failed =
              _stmt.getLong(_columnIndexOfFailed).toInt(), people =
              _stmt.getLong(_columnIndexOfPeople).toInt())
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the booth with this id, or null when no row has it, and emits again whenever the booths
   * table changes. The query does not test deleted, so a soft-deleted booth is still emitted, with
   * deleted set to true.
   */
  public override fun observe(id: String): Flow<BoothEntity?> {
    val _sql: String = "SELECT * FROM booths WHERE id = ?"
    return createFlow(db, false, arrayOf("booths")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBoothNo: Int = getColumnIndexOrThrow(_stmt, "boothNo")
        val _columnIndexOfHall: Int = getColumnIndexOrThrow(_stmt, "hall")
        val _columnIndexOfCompanyZh: Int = getColumnIndexOrThrow(_stmt, "companyZh")
        val _columnIndexOfCompanyEn: Int = getColumnIndexOrThrow(_stmt, "companyEn")
        val _columnIndexOfCompanyFa: Int = getColumnIndexOrThrow(_stmt, "companyFa")
        val _columnIndexOfProducts: Int = getColumnIndexOrThrow(_stmt, "products")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAiSummaryFa: Int = getColumnIndexOrThrow(_stmt, "aiSummaryFa")
        val _columnIndexOfVisitedAt: Int = getColumnIndexOrThrow(_stmt, "visitedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfRemoteFolder: Int = getColumnIndexOrThrow(_stmt, "remoteFolder")
        val _columnIndexOfMetaSyncedAt: Int = getColumnIndexOrThrow(_stmt, "metaSyncedAt")
        // Only the first row is read; step returning false means no booth has this id.
        val _result: BoothEntity?
        if (_stmt.step()) {
          _result = BoothEntity(id = _stmt.getText(_columnIndexOfId), eventId =
              _stmt.getText(_columnIndexOfEventId), code = _stmt.getText(_columnIndexOfCode), boothNo
              = _stmt.getText(_columnIndexOfBoothNo), hall = _stmt.getText(_columnIndexOfHall),
              companyZh = _stmt.getText(_columnIndexOfCompanyZh), companyEn =
              _stmt.getText(_columnIndexOfCompanyEn), companyFa = _stmt.getText(_columnIndexOfCompanyFa),
              products = _stmt.getText(_columnIndexOfProducts), website =
              _stmt.getText(_columnIndexOfWebsite), address = _stmt.getText(_columnIndexOfAddress),
              city = _stmt.getText(_columnIndexOfCity), rating = _stmt.getLong(_columnIndexOfRating).toInt(),
              status = _stmt.getText(_columnIndexOfStatus), tags = _stmt.getText(_columnIndexOfTags),
              notes = _stmt.getText(_columnIndexOfNotes), aiSummaryFa =
              _stmt.getText(_columnIndexOfAiSummaryFa), visitedAt = _stmt.getLong(_columnIndexOfVisitedAt),
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt), updatedAt =
              _stmt.getLong(_columnIndexOfUpdatedAt), deleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
              != 0, remoteFolder = if (_stmt.isNull(_columnIndexOfRemoteFolder)) null else
              _stmt.getText(_columnIndexOfRemoteFolder), metaSyncedAt =
              _stmt.getLong(_columnIndexOfMetaSyncedAt))
        } else {
          // null is emitted as an ordinary value, so collectors see the booth disappear while the
          // flow keeps running.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observe. It runs once on a read-only connection outside a transaction (flags
   * true, false) and returns the booth or null, including deleted booths.
   */
  public override suspend fun `get`(id: String): BoothEntity? {
    val _sql: String = "SELECT * FROM booths WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBoothNo: Int = getColumnIndexOrThrow(_stmt, "boothNo")
        val _columnIndexOfHall: Int = getColumnIndexOrThrow(_stmt, "hall")
        val _columnIndexOfCompanyZh: Int = getColumnIndexOrThrow(_stmt, "companyZh")
        val _columnIndexOfCompanyEn: Int = getColumnIndexOrThrow(_stmt, "companyEn")
        val _columnIndexOfCompanyFa: Int = getColumnIndexOrThrow(_stmt, "companyFa")
        val _columnIndexOfProducts: Int = getColumnIndexOrThrow(_stmt, "products")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAiSummaryFa: Int = getColumnIndexOrThrow(_stmt, "aiSummaryFa")
        val _columnIndexOfVisitedAt: Int = getColumnIndexOrThrow(_stmt, "visitedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfRemoteFolder: Int = getColumnIndexOrThrow(_stmt, "remoteFolder")
        val _columnIndexOfMetaSyncedAt: Int = getColumnIndexOrThrow(_stmt, "metaSyncedAt")
        val _result: BoothEntity?
        if (_stmt.step()) {
          _result = BoothEntity(id = _stmt.getText(_columnIndexOfId), eventId =
              _stmt.getText(_columnIndexOfEventId), code = _stmt.getText(_columnIndexOfCode), boothNo
              = _stmt.getText(_columnIndexOfBoothNo), hall = _stmt.getText(_columnIndexOfHall),
              companyZh = _stmt.getText(_columnIndexOfCompanyZh), companyEn =
              _stmt.getText(_columnIndexOfCompanyEn), companyFa = _stmt.getText(_columnIndexOfCompanyFa),
              products = _stmt.getText(_columnIndexOfProducts), website =
              _stmt.getText(_columnIndexOfWebsite), address = _stmt.getText(_columnIndexOfAddress),
              city = _stmt.getText(_columnIndexOfCity), rating = _stmt.getLong(_columnIndexOfRating).toInt(),
              status = _stmt.getText(_columnIndexOfStatus), tags = _stmt.getText(_columnIndexOfTags),
              notes = _stmt.getText(_columnIndexOfNotes), aiSummaryFa =
              _stmt.getText(_columnIndexOfAiSummaryFa), visitedAt = _stmt.getLong(_columnIndexOfVisitedAt),
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt), updatedAt =
              _stmt.getLong(_columnIndexOfUpdatedAt), deleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
              != 0, remoteFolder = if (_stmt.isNull(_columnIndexOfRemoteFolder)) null else
              _stmt.getText(_columnIndexOfRemoteFolder), metaSyncedAt =
              _stmt.getLong(_columnIndexOfMetaSyncedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the live booths of one event in ascending visitedAt order, oldest first, the reverse
   * of observeRows. An unknown event gives an empty list.
   */
  public override suspend fun forEvent(eventId: String): List<BoothEntity> {
    val _sql: String = "SELECT * FROM booths WHERE eventId = ? AND deleted = 0 ORDER BY visitedAt"
    // Read-only and outside a transaction, like every one-shot read in this class.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBoothNo: Int = getColumnIndexOrThrow(_stmt, "boothNo")
        val _columnIndexOfHall: Int = getColumnIndexOrThrow(_stmt, "hall")
        val _columnIndexOfCompanyZh: Int = getColumnIndexOrThrow(_stmt, "companyZh")
        val _columnIndexOfCompanyEn: Int = getColumnIndexOrThrow(_stmt, "companyEn")
        val _columnIndexOfCompanyFa: Int = getColumnIndexOrThrow(_stmt, "companyFa")
        val _columnIndexOfProducts: Int = getColumnIndexOrThrow(_stmt, "products")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAiSummaryFa: Int = getColumnIndexOrThrow(_stmt, "aiSummaryFa")
        val _columnIndexOfVisitedAt: Int = getColumnIndexOrThrow(_stmt, "visitedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfRemoteFolder: Int = getColumnIndexOrThrow(_stmt, "remoteFolder")
        val _columnIndexOfMetaSyncedAt: Int = getColumnIndexOrThrow(_stmt, "metaSyncedAt")
        val _result: MutableList<BoothEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BoothEntity
          _item = BoothEntity(id = _stmt.getText(_columnIndexOfId), eventId =
              _stmt.getText(_columnIndexOfEventId), code = _stmt.getText(_columnIndexOfCode), boothNo
              = _stmt.getText(_columnIndexOfBoothNo), hall = _stmt.getText(_columnIndexOfHall),
              companyZh = _stmt.getText(_columnIndexOfCompanyZh), companyEn =
              _stmt.getText(_columnIndexOfCompanyEn), companyFa = _stmt.getText(_columnIndexOfCompanyFa),
              products = _stmt.getText(_columnIndexOfProducts), website =
              _stmt.getText(_columnIndexOfWebsite), address = _stmt.getText(_columnIndexOfAddress),
              city = _stmt.getText(_columnIndexOfCity), rating = _stmt.getLong(_columnIndexOfRating).toInt(),
              status = _stmt.getText(_columnIndexOfStatus), tags = _stmt.getText(_columnIndexOfTags),
              notes = _stmt.getText(_columnIndexOfNotes), aiSummaryFa =
              _stmt.getText(_columnIndexOfAiSummaryFa), visitedAt = _stmt.getLong(_columnIndexOfVisitedAt),
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt), updatedAt =
              _stmt.getLong(_columnIndexOfUpdatedAt), deleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
              != 0, remoteFolder = if (_stmt.isNull(_columnIndexOfRemoteFolder)) null else
              _stmt.getText(_columnIndexOfRemoteFolder), metaSyncedAt =
              _stmt.getLong(_columnIndexOfMetaSyncedAt))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every code stored for the event, because the query filters on eventId alone. Codes of
   * soft-deleted booths and empty codes are included, and duplicates are kept.
   */
  public override suspend fun codes(eventId: String): List<String> {
    val _sql: String = "SELECT code FROM booths WHERE eventId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects a single column, so it is read by position 0 rather than by name.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns booths from every event whose code equals the empty string literal, oldest createdAt
   * first, including deleted ones.
   */
  public override suspend fun withoutCode(): List<BoothEntity> {
    val _sql: String = "SELECT * FROM booths WHERE code = '' ORDER BY createdAt"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBoothNo: Int = getColumnIndexOrThrow(_stmt, "boothNo")
        val _columnIndexOfHall: Int = getColumnIndexOrThrow(_stmt, "hall")
        val _columnIndexOfCompanyZh: Int = getColumnIndexOrThrow(_stmt, "companyZh")
        val _columnIndexOfCompanyEn: Int = getColumnIndexOrThrow(_stmt, "companyEn")
        val _columnIndexOfCompanyFa: Int = getColumnIndexOrThrow(_stmt, "companyFa")
        val _columnIndexOfProducts: Int = getColumnIndexOrThrow(_stmt, "products")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAiSummaryFa: Int = getColumnIndexOrThrow(_stmt, "aiSummaryFa")
        val _columnIndexOfVisitedAt: Int = getColumnIndexOrThrow(_stmt, "visitedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfRemoteFolder: Int = getColumnIndexOrThrow(_stmt, "remoteFolder")
        val _columnIndexOfMetaSyncedAt: Int = getColumnIndexOrThrow(_stmt, "metaSyncedAt")
        val _result: MutableList<BoothEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BoothEntity
          _item = BoothEntity(id = _stmt.getText(_columnIndexOfId), eventId =
              _stmt.getText(_columnIndexOfEventId), code = _stmt.getText(_columnIndexOfCode), boothNo
              = _stmt.getText(_columnIndexOfBoothNo), hall = _stmt.getText(_columnIndexOfHall),
              companyZh = _stmt.getText(_columnIndexOfCompanyZh), companyEn =
              _stmt.getText(_columnIndexOfCompanyEn), companyFa = _stmt.getText(_columnIndexOfCompanyFa),
              products = _stmt.getText(_columnIndexOfProducts), website =
              _stmt.getText(_columnIndexOfWebsite), address = _stmt.getText(_columnIndexOfAddress),
              city = _stmt.getText(_columnIndexOfCity), rating = _stmt.getLong(_columnIndexOfRating).toInt(),
              status = _stmt.getText(_columnIndexOfStatus), tags = _stmt.getText(_columnIndexOfTags),
              notes = _stmt.getText(_columnIndexOfNotes), aiSummaryFa =
              _stmt.getText(_columnIndexOfAiSummaryFa), visitedAt = _stmt.getLong(_columnIndexOfVisitedAt),
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt), updatedAt =
              _stmt.getLong(_columnIndexOfUpdatedAt), deleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
              != 0, remoteFolder = if (_stmt.isNull(_columnIndexOfRemoteFolder)) null else
              _stmt.getText(_columnIndexOfRemoteFolder), metaSyncedAt =
              _stmt.getLong(_columnIndexOfMetaSyncedAt))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every booth whose metaSyncedAt is behind its updatedAt, deleted ones included, with no
   * ORDER BY and so no fixed order. Example: a row with updatedAt 1500 and metaSyncedAt 1200 is
   * returned. After markMetaSynced(id, 1500) it drops out until touch raises updatedAt again.
   */
  public override suspend fun changedSinceSync(): List<BoothEntity> {
    val _sql: String = "SELECT * FROM booths WHERE metaSyncedAt < updatedAt"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBoothNo: Int = getColumnIndexOrThrow(_stmt, "boothNo")
        val _columnIndexOfHall: Int = getColumnIndexOrThrow(_stmt, "hall")
        val _columnIndexOfCompanyZh: Int = getColumnIndexOrThrow(_stmt, "companyZh")
        val _columnIndexOfCompanyEn: Int = getColumnIndexOrThrow(_stmt, "companyEn")
        val _columnIndexOfCompanyFa: Int = getColumnIndexOrThrow(_stmt, "companyFa")
        val _columnIndexOfProducts: Int = getColumnIndexOrThrow(_stmt, "products")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAiSummaryFa: Int = getColumnIndexOrThrow(_stmt, "aiSummaryFa")
        val _columnIndexOfVisitedAt: Int = getColumnIndexOrThrow(_stmt, "visitedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfRemoteFolder: Int = getColumnIndexOrThrow(_stmt, "remoteFolder")
        val _columnIndexOfMetaSyncedAt: Int = getColumnIndexOrThrow(_stmt, "metaSyncedAt")
        val _result: MutableList<BoothEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BoothEntity
          _item = BoothEntity(id = _stmt.getText(_columnIndexOfId), eventId =
              _stmt.getText(_columnIndexOfEventId), code = _stmt.getText(_columnIndexOfCode), boothNo
              = _stmt.getText(_columnIndexOfBoothNo), hall = _stmt.getText(_columnIndexOfHall),
              companyZh = _stmt.getText(_columnIndexOfCompanyZh), companyEn =
              _stmt.getText(_columnIndexOfCompanyEn), companyFa = _stmt.getText(_columnIndexOfCompanyFa),
              products = _stmt.getText(_columnIndexOfProducts), website =
              _stmt.getText(_columnIndexOfWebsite), address = _stmt.getText(_columnIndexOfAddress),
              city = _stmt.getText(_columnIndexOfCity), rating = _stmt.getLong(_columnIndexOfRating).toInt(),
              status = _stmt.getText(_columnIndexOfStatus), tags = _stmt.getText(_columnIndexOfTags),
              notes = _stmt.getText(_columnIndexOfNotes), aiSummaryFa =
              _stmt.getText(_columnIndexOfAiSummaryFa), visitedAt = _stmt.getLong(_columnIndexOfVisitedAt),
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt), updatedAt =
              _stmt.getLong(_columnIndexOfUpdatedAt), deleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
              != 0, remoteFolder = if (_stmt.isNull(_columnIndexOfRemoteFolder)) null else
              _stmt.getText(_columnIndexOfRemoteFolder), metaSyncedAt =
              _stmt.getLong(_columnIndexOfMetaSyncedAt))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the not-deleted booths of one event.
   */
  public override suspend fun countForEvent(eventId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM booths WHERE eventId = ? AND deleted = 0"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        val _result: Int
        // COUNT(*) always yields exactly one row, even for an event with no booths, which reads 0
        // from that row. The else branch is only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts not-deleted booths across all events. Unlike changedSince and changedSinceSync, it
   * excludes deleted rows.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM booths WHERE deleted = 0"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns booths with updatedAt strictly greater than since, oldest change first, deleted ones
   * included. Because the test is strict, passing the largest updatedAt already seen skips that
   * row on the next call. Example: rows at 100 and 200 with since 100 return only the row at 200.
   */
  public override suspend fun changedSince(since: Long): List<BoothEntity> {
    val _sql: String = "SELECT * FROM booths WHERE updatedAt > ? ORDER BY updatedAt"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // since is bound as a 64-bit integer, the same way the upsert writes updatedAt.
        _stmt.bindLong(_argIndex, since)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfBoothNo: Int = getColumnIndexOrThrow(_stmt, "boothNo")
        val _columnIndexOfHall: Int = getColumnIndexOrThrow(_stmt, "hall")
        val _columnIndexOfCompanyZh: Int = getColumnIndexOrThrow(_stmt, "companyZh")
        val _columnIndexOfCompanyEn: Int = getColumnIndexOrThrow(_stmt, "companyEn")
        val _columnIndexOfCompanyFa: Int = getColumnIndexOrThrow(_stmt, "companyFa")
        val _columnIndexOfProducts: Int = getColumnIndexOrThrow(_stmt, "products")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfAiSummaryFa: Int = getColumnIndexOrThrow(_stmt, "aiSummaryFa")
        val _columnIndexOfVisitedAt: Int = getColumnIndexOrThrow(_stmt, "visitedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfRemoteFolder: Int = getColumnIndexOrThrow(_stmt, "remoteFolder")
        val _columnIndexOfMetaSyncedAt: Int = getColumnIndexOrThrow(_stmt, "metaSyncedAt")
        val _result: MutableList<BoothEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BoothEntity
          _item = BoothEntity(id = _stmt.getText(_columnIndexOfId), eventId =
              _stmt.getText(_columnIndexOfEventId), code = _stmt.getText(_columnIndexOfCode), boothNo
              = _stmt.getText(_columnIndexOfBoothNo), hall = _stmt.getText(_columnIndexOfHall),
              companyZh = _stmt.getText(_columnIndexOfCompanyZh), companyEn =
              _stmt.getText(_columnIndexOfCompanyEn), companyFa = _stmt.getText(_columnIndexOfCompanyFa),
              products = _stmt.getText(_columnIndexOfProducts), website =
              _stmt.getText(_columnIndexOfWebsite), address = _stmt.getText(_columnIndexOfAddress),
              city = _stmt.getText(_columnIndexOfCity), rating = _stmt.getLong(_columnIndexOfRating).toInt(),
              status = _stmt.getText(_columnIndexOfStatus), tags = _stmt.getText(_columnIndexOfTags),
              notes = _stmt.getText(_columnIndexOfNotes), aiSummaryFa =
              _stmt.getText(_columnIndexOfAiSummaryFa), visitedAt = _stmt.getLong(_columnIndexOfVisitedAt),
              createdAt = _stmt.getLong(_columnIndexOfCreatedAt), updatedAt =
              _stmt.getLong(_columnIndexOfUpdatedAt), deleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
              != 0, remoteFolder = if (_stmt.isNull(_columnIndexOfRemoteFolder)) null else
              _stmt.getText(_columnIndexOfRemoteFolder), metaSyncedAt =
              _stmt.getLong(_columnIndexOfMetaSyncedAt))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Raises updatedAt for one booth inside a write transaction. An unknown id updates no row and
   * raises no error.
   */
  public override suspend fun touch(
    id: String,
    now: Long,
  ): Unit {
    // MAX(?, updatedAt + 1) makes updatedAt strictly increase even when now is not ahead of the
    // stored value. Example: stored 1000 with now 900 gives 1001; stored 1000 with now 2000 gives
    // 2000. This strict increase lets changedSinceSync and changedSince see the touch even after a
    // sync stored the previous updatedAt.
    val _sql: String = "UPDATE booths SET updatedAt = MAX(?, updatedAt + 1) WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        // A single step runs the UPDATE. Its result is ignored, so the number of changed rows is
        // not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores the folder text for one booth without changing updatedAt, so this write alone does not
   * add the booth to changedSinceSync.
   */
  public override suspend fun setRemoteFolder(id: String, folder: String): Unit {
    val _sql: String = "UPDATE booths SET remoteFolder = ? WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, folder)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records the sync time for one booth without changing updatedAt. Passing the booth's current
   * updatedAt as at makes metaSyncedAt < updatedAt false and removes the booth from
   * changedSinceSync. A smaller value leaves it listed.
   */
  public override suspend fun markMetaSynced(id: String, at: Long): Unit {
    val _sql: String = "UPDATE booths SET metaSyncedAt = ? WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list: every BoothEntity field is bound and read directly as text or a
     * 64-bit integer, with no type converter in between.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
