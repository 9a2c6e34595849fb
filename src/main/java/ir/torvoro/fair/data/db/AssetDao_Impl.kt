/*
 * Implements the asset data-access interface on a Room database by running SQL against the
 * `assets` table and mapping each result row into an AssetEntity. Whole rows are written through
 * one upsert adapter, which inserts the row and falls back to updating it by id. Narrower UPDATE
 * statements change only the AI, upload or sync columns. Reads either run once through
 * performSuspending or are wrapped by createFlow, which re-runs the query after each change to
 * `assets` and emits the fresh result. Every statement is prepared, bound by 1-based position,
 * stepped and closed in a finally block, and most readers skip rows whose `deleted` flag is set.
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
 * Suppresses unchecked-cast and deprecation warnings for the whole class. The class keeps exactly
 * two fields, the database and the upsert adapter, both fixed at construction. Each method borrows
 * a connection from the database for the length of one call or one flow run and returns it
 * afterwards. No connection, statement or cached row is held between calls, so the only state a
 * caller can observe lives in the `assets` table itself.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AssetDao_Impl(
  __db: RoomDatabase,
) : AssetDao {
  /**
   * The database every query, update and flow runs against. It is assigned once from the
   * constructor argument of the same name and never reassigned afterwards.
   */
  private val __db: RoomDatabase
  init {
    // Inside this block the bare name refers to the constructor parameter, so `this.` is what
    // selects the property being initialised.
    this.__db = __db
  }

  /**
   * Pairs an insert adapter with an update adapter for AssetEntity. A call to upsert first runs
   * the INSERT and, when that fails on a unique-constraint conflict, runs the UPDATE keyed on id
   * instead. Both statements list the same 26 columns in the same order. A column added to or
   * removed from the entity therefore has to change in both SQL strings, in both bind methods and
   * in every row reader below; otherwise values land in the wrong columns or the entity
   * constructor gets the wrong arguments.
   */
  private val __upsertAdapterOfAssetEntity: EntityUpsertAdapter<AssetEntity> = EntityUpsertAdapter<AssetEntity>(
      object : EntityInsertAdapter<AssetEntity>() {
        // A plain INSERT with no conflict clause, so a duplicate key raises an error instead of
        // silently replacing the row. That error is the signal the upsert adapter uses to switch
        // to its update path. The 26 placeholders correspond one to one with the 26 listed
        // columns.
        protected override fun createQuery(): String =
            "INSERT INTO `assets` (`id`,`eventId`,`boothId`,`kind`,`mime`,`path`,`thumbPath`,`sizeBytes`,`durationMs`,`pageCount`,`qrCodes`,`capturedAt`,`finishedAt`,`caption`,`aiStatus`,`aiJobId`,`aiServer`,`aiResult`,`aiError`,`syncState`,`remoteKey`,`uploadId`,`uploadedParts`,`createdAt`,`updatedAt`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Binds each AssetEntity property to its placeholder by 1-based position, following the
        // column list of the INSERT: position 1 is id and 26 is deleted. bindText takes a non-null
        // String, so every nullable property is checked first and bound as SQL NULL when absent.
        // Non-null properties are bound directly.
        protected override fun bind(statement: SQLiteStatement, entity: AssetEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.eventId)
          // A null boothId is stored as SQL NULL; such booth-less rows are the ones
          // observeBoothless finds with `boothId IS NULL`.
          val _tmpBoothId: String? = entity.boothId
          if (_tmpBoothId == null) {
            statement.bindNull(3)
          } else {
            statement.bindText(3, _tmpBoothId)
          }
          statement.bindText(4, entity.kind)
          statement.bindText(5, entity.mime)
          statement.bindText(6, entity.path)
          val _tmpThumbPath: String? = entity.thumbPath
          if (_tmpThumbPath == null) {
            statement.bindNull(7)
          } else {
            statement.bindText(7, _tmpThumbPath)
          }
          // sizeBytes is the value summed by observePendingSyncBytes, so the number stored here
          // feeds that total directly.
          statement.bindLong(8, entity.sizeBytes)
          statement.bindLong(9, entity.durationMs)
          // pageCount is an Int in the entity, but SQLite integers are bound as Long. Every reader
          // narrows it back with toInt.
          statement.bindLong(10, entity.pageCount.toLong())
          statement.bindText(11, entity.qrCodes)
          statement.bindLong(12, entity.capturedAt)
          // finishedAt is stored as given, including 0. unfinishedRecordings selects recording
          // rows whose finishedAt is exactly 0, so the value written here decides whether a
          // recording appears in that list.
          statement.bindLong(13, entity.finishedAt)
          statement.bindText(14, entity.caption)
          statement.bindText(15, entity.aiStatus)
          val _tmpAiJobId: String? = entity.aiJobId
          if (_tmpAiJobId == null) {
            statement.bindNull(16)
          } else {
            statement.bindText(16, _tmpAiJobId)
          }
          val _tmpAiServer: String? = entity.aiServer
          if (_tmpAiServer == null) {
            statement.bindNull(17)
          } else {
            statement.bindText(17, _tmpAiServer)
          }
          val _tmpAiResult: String? = entity.aiResult
          if (_tmpAiResult == null) {
            statement.bindNull(18)
          } else {
            statement.bindText(18, _tmpAiResult)
          }
          val _tmpAiError: String? = entity.aiError
          if (_tmpAiError == null) {
            statement.bindNull(19)
          } else {
            statement.bindText(19, _tmpAiError)
          }
          // syncState is free text. Only the values 'pending' and 'failed' are matched by
          // pendingSync, observePendingSyncCount and observePendingSyncBytes.
          statement.bindText(20, entity.syncState)
          val _tmpRemoteKey: String? = entity.remoteKey
          if (_tmpRemoteKey == null) {
            statement.bindNull(21)
          } else {
            statement.bindText(21, _tmpRemoteKey)
          }
          val _tmpUploadId: String? = entity.uploadId
          if (_tmpUploadId == null) {
            statement.bindNull(22)
          } else {
            statement.bindText(22, _tmpUploadId)
          }
          val _tmpUploadedParts: String? = entity.uploadedParts
          if (_tmpUploadedParts == null) {
            statement.bindNull(23)
          } else {
            statement.bindText(23, _tmpUploadedParts)
          }
          // createdAt and updatedAt are written exactly as the entity holds them. Unlike updateAi
          // and updateSync, the upsert does not force updatedAt upward. An entity carrying an
          // older stamp therefore moves the row's updatedAt backwards, and changedSince with a
          // cursor past that stamp will not return the row.
          statement.bindLong(24, entity.createdAt)
          statement.bindLong(25, entity.updatedAt)
          // SQLite has no boolean type, so deleted is stored as 1 for true and 0 for false. Every
          // reader maps any non-zero value back to true, and the filtering queries test `deleted =
          // 0`.
          val _tmp: Int = if (entity.deleted) 1 else 0
          statement.bindLong(26, _tmp.toLong())
        }
      },
      object : EntityDeleteOrUpdateAdapter<AssetEntity>() {
        // Rewrites all 26 columns of the row whose id matches the WHERE placeholder. Because id
        // appears both as a SET value and as the WHERE key with the same entity id, this update
        // never changes a row's id. When no row matches, the statement changes nothing and raises
        // no error.
        protected override fun createQuery(): String =
            "UPDATE `assets` SET `id` = ?,`eventId` = ?,`boothId` = ?,`kind` = ?,`mime` = ?,`path` = ?,`thumbPath` = ?,`sizeBytes` = ?,`durationMs` = ?,`pageCount` = ?,`qrCodes` = ?,`capturedAt` = ?,`finishedAt` = ?,`caption` = ?,`aiStatus` = ?,`aiJobId` = ?,`aiServer` = ?,`aiResult` = ?,`aiError` = ?,`syncState` = ?,`remoteKey` = ?,`uploadId` = ?,`uploadedParts` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ? WHERE `id` = ?"

        // Binds the same 26 values in the same order as the insert bind, then binds the id once
        // more at position 27 for the WHERE clause. Keeping the two bind methods identical up to
        // position 26 is what makes the insert path and the update path store the same row for the
        // same entity.
        protected override fun bind(statement: SQLiteStatement, entity: AssetEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.eventId)
          val _tmpBoothId: String? = entity.boothId
          if (_tmpBoothId == null) {
            statement.bindNull(3)
          } else {
            statement.bindText(3, _tmpBoothId)
          }
          statement.bindText(4, entity.kind)
          statement.bindText(5, entity.mime)
          statement.bindText(6, entity.path)
          val _tmpThumbPath: String? = entity.thumbPath
          if (_tmpThumbPath == null) {
            statement.bindNull(7)
          } else {
            statement.bindText(7, _tmpThumbPath)
          }
          statement.bindLong(8, entity.sizeBytes)
          statement.bindLong(9, entity.durationMs)
          statement.bindLong(10, entity.pageCount.toLong())
          statement.bindText(11, entity.qrCodes)
          statement.bindLong(12, entity.capturedAt)
          statement.bindLong(13, entity.finishedAt)
          statement.bindText(14, entity.caption)
          statement.bindText(15, entity.aiStatus)
          val _tmpAiJobId: String? = entity.aiJobId
          if (_tmpAiJobId == null) {
            statement.bindNull(16)
          } else {
            statement.bindText(16, _tmpAiJobId)
          }
          val _tmpAiServer: String? = entity.aiServer
          if (_tmpAiServer == null) {
            statement.bindNull(17)
          } else {
            statement.bindText(17, _tmpAiServer)
          }
          val _tmpAiResult: String? = entity.aiResult
          if (_tmpAiResult == null) {
            statement.bindNull(18)
          } else {
            statement.bindText(18, _tmpAiResult)
          }
          val _tmpAiError: String? = entity.aiError
          if (_tmpAiError == null) {
            statement.bindNull(19)
          } else {
            statement.bindText(19, _tmpAiError)
          }
          statement.bindText(20, entity.syncState)
          val _tmpRemoteKey: String? = entity.remoteKey
          if (_tmpRemoteKey == null) {
            statement.bindNull(21)
          } else {
            statement.bindText(21, _tmpRemoteKey)
          }
          val _tmpUploadId: String? = entity.uploadId
          if (_tmpUploadId == null) {
            statement.bindNull(22)
          } else {
            statement.bindText(22, _tmpUploadId)
          }
          val _tmpUploadedParts: String? = entity.uploadedParts
          if (_tmpUploadedParts == null) {
            statement.bindNull(23)
          } else {
            statement.bindText(23, _tmpUploadedParts)
          }
          statement.bindLong(24, entity.createdAt)
          statement.bindLong(25, entity.updatedAt)
          val _tmp: Int = if (entity.deleted) 1 else 0
          statement.bindLong(26, _tmp.toLong())
          // Position 27 is the `WHERE id = ?` placeholder. It takes the entity's own id, so the
          // update hits exactly the row whose insert just collided.
          statement.bindText(27, entity.id)
        }
      }
  )

  /**
   * Runs the insert-or-update on a writable connection inside a transaction, as requested by the
   * false and true flags. The failed INSERT and the following UPDATE therefore belong to one
   * transaction. Every field of the passed entity is written, with no merge against the stored
   * row. The narrow update methods further down change only their own columns and keep the rest.
   */
  override suspend fun upsert(asset: AssetEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfAssetEntity.upsert(_connection, asset)
  }

  /**
   * Live list of one booth's non-deleted assets, newest capture first. createFlow watches the
   * `assets` table, re-runs the block after each change to it and emits a freshly built list every
   * time. The statement is prepared and closed inside each run and never kept between emissions.
   */
  override fun observeForBooth(boothId: String): Flow<List<AssetEntity>> {
    val _sql: String = "SELECT * FROM assets WHERE boothId = ? AND deleted = 0 ORDER BY capturedAt DESC"
    // The false flag runs each query outside a transaction. The table array names what is watched
    // for invalidation, so only writes to `assets` trigger a new emission.
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The booth id is the only placeholder. A booth with no matching rows yields an empty
        // list, never null.
        _stmt.bindText(_argIndex, boothId)
        // Column positions are looked up by name once per run, before stepping, and reused for
        // every row. getColumnIndexOrThrow throws when the result lacks a named column, so a
        // schema mismatch fails loudly instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // deleted is still read even though this query only returns rows with deleted = 0, because
        // the entity constructor takes every column.
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<AssetEntity> = mutableListOf()
        // step moves to the next result row and returns false after the last one, so zero matching
        // rows leave the list empty and the loop body never runs.
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          // Nullable columns are tested with isNull before reading, so a stored NULL becomes
          // Kotlin null rather than text. Non-null columns are read directly with getText or
          // getLong.
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          // Read back as Long and narrowed to the entity's Int, mirroring the toLong used when
          // binding.
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          // Mirror of the 1/0 binding: 0 gives false and any other integer gives true.
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          // The arguments are positional, so their order must match the AssetEntity constructor
          // parameters exactly. The same argument list appears in every row-reading method of this
          // class and has to be kept in step with them.
          _item = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when binding, a column lookup or
        // row mapping throws, so a failed run does not leave the statement open on the borrowed
        // connection.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the same booth rows that observeForBooth watches, but ordered oldest capture
   * first. It suits a caller that needs the list once, in capture order, rather than a stream of
   * updates.
   */
  override suspend fun forBooth(boothId: String): List<AssetEntity> {
    val _sql: String = "SELECT * FROM assets WHERE boothId = ? AND deleted = 0 ORDER BY capturedAt"
    // The true and false flags ask for a read-only connection without a transaction. The
    // suspending call returns the list once it is fully built.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boothId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        // Rows are appended in the order SQLite returns them, so the list keeps the ascending
        // capturedAt order; rows with equal capturedAt come in no fixed order.
        val _result: MutableList<AssetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _item = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        // The block's last expression is the value performSuspending hands back to the caller; the
        // finally below still runs first and closes the statement.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live view of a single asset by id. Unlike the list queries it does not test `deleted`, so a
   * soft-deleted row keeps being emitted with deleted = true and the caller has to check that
   * flag. The flow emits null while no row has the id, and emits again whenever any change to
   * `assets` occurs.
   */
  override fun observe(id: String): Flow<AssetEntity?> {
    val _sql: String = "SELECT * FROM assets WHERE id = ?"
    // Same SQL as get; the difference is only that this result is re-queried and re-emitted after
    // table changes rather than read once.
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: AssetEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _result = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
        } else {
          // No row for this id: the flow emits null instead of throwing, so observers see a
          // missing asset as a null value.
          _result = null
        }
        // This value becomes the flow's next emission for the current run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live list of one kind of asset that belongs to an event but to no booth, newest capture first.
   * `boothId IS NULL` is required because `boothId = NULL` never matches in SQL. The rows found
   * are exactly those stored with a null boothId through the upsert bind, and only non-deleted
   * ones are included.
   */
  override fun observeBoothless(eventId: String, kind: String): Flow<List<AssetEntity>> {
    val _sql: String = "SELECT * FROM assets WHERE eventId = ? AND boothId IS NULL AND kind = ? AND deleted = 0 ORDER BY capturedAt DESC"
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The event id fills placeholder 1 and the kind fills placeholder 2, matching their
        // left-to-right order in the WHERE clause. Swapping them would compare eventId against the
        // kind string.
        _stmt.bindText(_argIndex, eventId)
        _argIndex = 2
        _stmt.bindText(_argIndex, kind)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<AssetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _item = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Suspending lookup of one row by id. Like observe, it ignores the deleted flag, so a
   * soft-deleted asset is still returned and callers must check entity.deleted themselves. It
   * returns null when no row has that id.
   */
  override suspend fun get(id: String): AssetEntity? {
    val _sql: String = "SELECT * FROM assets WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: AssetEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _result = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
        } else {
          // An unknown id gives null rather than an exception, so callers must handle the missing
          // case.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every non-deleted asset across all events and booths, oldest capture first. No argument is
   * bound, so the statement runs as prepared, and an empty table yields an empty list.
   */
  override suspend fun all(): List<AssetEntity> {
    val _sql: String = "SELECT * FROM assets WHERE deleted = 0 ORDER BY capturedAt"
    // The read happens on a read-only connection without a transaction, like the other one-shot
    // readers.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        // The whole result is held in memory before being returned, so the list grows with the
        // number of non-deleted rows in the table.
        val _result: MutableList<AssetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _item = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Assets whose AI work is still open: aiStatus 'queued' or 'processing', not soft-deleted, not
   * of kind 'sign', and with an id absent from the `foreign_work` table, oldest capture first. The
   * subquery reads the current contents of `foreign_work` on every call. An id that appears there
   * is left out even though its own row still says queued or processing.
   */
  override suspend fun pendingAi(): List<AssetEntity> {
    // trimMargin strips the leading `|` margins and leaves a two-line statement; the line break
    // and indentation are ordinary whitespace to SQLite.
    val _sql: String = """
        |SELECT * FROM assets WHERE deleted = 0 AND aiStatus IN ('queued','processing') AND kind != 'sign'
        |           AND id NOT IN (SELECT id FROM foreign_work) ORDER BY capturedAt
        """.trimMargin()
    // A row drops out of this list once updateAi stores a status other than 'queued' or
    // 'processing', or once its id shows up in `foreign_work`.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        // Rows arrive in ascending capturedAt, so the oldest open AI job is first in the returned
        // list.
        val _result: MutableList<AssetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _item = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Count of non-deleted assets. COUNT(*) always returns exactly one row, even on an empty table,
   * so the else branch that returns 0 is only a fallback.
   */
  override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM assets WHERE deleted = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the single COUNT(*) value; it is read as Long and narrowed to match the
          // Int return type.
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
   * Assets still waiting to be synced: syncState 'pending' or 'failed', not deleted, oldest
   * capture first. A pass over this list therefore handles older captures before newer ones. A row
   * leaves the list once setSyncState or updateSync stores any other state.
   */
  override suspend fun pendingSync(): List<AssetEntity> {
    // The state values are SQL string literals compared exactly, so 'Pending' or 'FAILED' would
    // not match.
    val _sql: String = "SELECT * FROM assets WHERE deleted = 0 AND syncState IN ('pending', 'failed') ORDER BY capturedAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<AssetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _item = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Non-deleted assets that already have a remote key, newest capture first. remoteKey is set by
   * updateUpload, by updateSync or by a full upsert. Passing a null key to either update method
   * clears it and removes the row from this list.
   */
  override suspend fun uploaded(): List<AssetEntity> {
    // `IS NOT NULL` is needed here for the same reason as `IS NULL` elsewhere: comparisons with
    // NULL using = or != never match.
    val _sql: String = "SELECT * FROM assets WHERE deleted = 0 AND remoteKey IS NOT NULL ORDER BY capturedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<AssetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _item = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live count of the same rows that pendingSync returns: not deleted, with state 'pending' or
   * 'failed'. The query re-runs after every change to `assets`, including changes to rows that do
   * not affect the count.
   */
  override fun observePendingSyncCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM assets WHERE deleted = 0 AND syncState IN ('pending', 'failed')"
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even when nothing matches, which gives 0 here.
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
   * Live total of sizeBytes over the pending-sync rows. In SQL, SUM over no rows is NULL, and
   * COALESCE turns that into 0, so the flow emits 0 rather than a NULL read as a number. For two
   * pending rows of 1000 and 2500 bytes plus one failed row of 500, it emits 4000.
   */
  override fun observePendingSyncBytes(): Flow<Long> {
    val _sql: String = "SELECT COALESCE(SUM(sizeBytes), 0) FROM assets WHERE deleted = 0 AND syncState IN ('pending', 'failed')"
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        if (_stmt.step()) {
          val _tmp: Long
          // Read as Long with no narrowing, so totals beyond the Int range are kept.
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Recordings whose finishedAt is still 0: non-deleted rows of kind 'conversation', 'voice_note'
   * or 'meeting'. The query has no ORDER BY, so the list comes in whatever order SQLite produces,
   * and callers get no ordering guarantee.
   */
  override suspend fun unfinishedRecordings(): List<AssetEntity> {
    // The only completion test is `finishedAt = 0`. Writing any other value through upsert removes
    // the row from this result, and kinds outside the three listed never appear.
    val _sql: String = "SELECT * FROM assets WHERE deleted = 0 AND kind IN ('conversation','voice_note','meeting') AND finishedAt = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<AssetEntity> = mutableListOf()
        // Every row mapped here has finishedAt equal to 0, because the WHERE clause admits no
        // other value.
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _item = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Rows whose updatedAt is strictly greater than `since`, in increasing updatedAt order.
   * Soft-deleted rows are included, so deletions show up here as rows with deleted = true. With
   * since = 100, a row stamped 100 is skipped and one stamped 101 is returned. Passing the last
   * returned updatedAt back as the next `since` continues after that row.
   */
  override suspend fun changedSince(since: Long): List<AssetEntity> {
    val _sql: String = "SELECT * FROM assets WHERE updatedAt > ? ORDER BY updatedAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The cutoff is compared with `>` rather than `>=`, so a row that still carries exactly
        // the cutoff stamp is not returned again.
        _stmt.bindLong(_argIndex, since)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMime: Int = getColumnIndexOrThrow(_stmt, "mime")
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfThumbPath: Int = getColumnIndexOrThrow(_stmt, "thumbPath")
        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfPageCount: Int = getColumnIndexOrThrow(_stmt, "pageCount")
        val _columnIndexOfQrCodes: Int = getColumnIndexOrThrow(_stmt, "qrCodes")
        val _columnIndexOfCapturedAt: Int = getColumnIndexOrThrow(_stmt, "capturedAt")
        val _columnIndexOfFinishedAt: Int = getColumnIndexOrThrow(_stmt, "finishedAt")
        val _columnIndexOfCaption: Int = getColumnIndexOrThrow(_stmt, "caption")
        val _columnIndexOfAiStatus: Int = getColumnIndexOrThrow(_stmt, "aiStatus")
        val _columnIndexOfAiJobId: Int = getColumnIndexOrThrow(_stmt, "aiJobId")
        val _columnIndexOfAiServer: Int = getColumnIndexOrThrow(_stmt, "aiServer")
        val _columnIndexOfAiResult: Int = getColumnIndexOrThrow(_stmt, "aiResult")
        val _columnIndexOfAiError: Int = getColumnIndexOrThrow(_stmt, "aiError")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRemoteKey: Int = getColumnIndexOrThrow(_stmt, "remoteKey")
        val _columnIndexOfUploadId: Int = getColumnIndexOrThrow(_stmt, "uploadId")
        val _columnIndexOfUploadedParts: Int = getColumnIndexOrThrow(_stmt, "uploadedParts")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<AssetEntity> = mutableListOf()
        // Results arrive in increasing updatedAt, so the last element holds the largest stamp of
        // the batch.
        while (_stmt.step()) {
          val _item: AssetEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMime: String
          _tmpMime = _stmt.getText(_columnIndexOfMime)
          val _tmpPath: String
          _tmpPath = _stmt.getText(_columnIndexOfPath)
          val _tmpThumbPath: String?
          if (_stmt.isNull(_columnIndexOfThumbPath)) {
            _tmpThumbPath = null
          } else {
            _tmpThumbPath = _stmt.getText(_columnIndexOfThumbPath)
          }
          val _tmpSizeBytes: Long
          _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpPageCount: Int
          _tmpPageCount = _stmt.getLong(_columnIndexOfPageCount).toInt()
          val _tmpQrCodes: String
          _tmpQrCodes = _stmt.getText(_columnIndexOfQrCodes)
          val _tmpCapturedAt: Long
          _tmpCapturedAt = _stmt.getLong(_columnIndexOfCapturedAt)
          val _tmpFinishedAt: Long
          _tmpFinishedAt = _stmt.getLong(_columnIndexOfFinishedAt)
          val _tmpCaption: String
          _tmpCaption = _stmt.getText(_columnIndexOfCaption)
          val _tmpAiStatus: String
          _tmpAiStatus = _stmt.getText(_columnIndexOfAiStatus)
          val _tmpAiJobId: String?
          if (_stmt.isNull(_columnIndexOfAiJobId)) {
            _tmpAiJobId = null
          } else {
            _tmpAiJobId = _stmt.getText(_columnIndexOfAiJobId)
          }
          val _tmpAiServer: String?
          if (_stmt.isNull(_columnIndexOfAiServer)) {
            _tmpAiServer = null
          } else {
            _tmpAiServer = _stmt.getText(_columnIndexOfAiServer)
          }
          val _tmpAiResult: String?
          if (_stmt.isNull(_columnIndexOfAiResult)) {
            _tmpAiResult = null
          } else {
            _tmpAiResult = _stmt.getText(_columnIndexOfAiResult)
          }
          val _tmpAiError: String?
          if (_stmt.isNull(_columnIndexOfAiError)) {
            _tmpAiError = null
          } else {
            _tmpAiError = _stmt.getText(_columnIndexOfAiError)
          }
          val _tmpSyncState: String
          _tmpSyncState = _stmt.getText(_columnIndexOfSyncState)
          val _tmpRemoteKey: String?
          if (_stmt.isNull(_columnIndexOfRemoteKey)) {
            _tmpRemoteKey = null
          } else {
            _tmpRemoteKey = _stmt.getText(_columnIndexOfRemoteKey)
          }
          val _tmpUploadId: String?
          if (_stmt.isNull(_columnIndexOfUploadId)) {
            _tmpUploadId = null
          } else {
            _tmpUploadId = _stmt.getText(_columnIndexOfUploadId)
          }
          val _tmpUploadedParts: String?
          if (_stmt.isNull(_columnIndexOfUploadedParts)) {
            _tmpUploadedParts = null
          } else {
            _tmpUploadedParts = _stmt.getText(_columnIndexOfUploadedParts)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _item = AssetEntity(_tmpId,_tmpEventId,_tmpBoothId,_tmpKind,_tmpMime,_tmpPath,_tmpThumbPath,_tmpSizeBytes,_tmpDurationMs,_tmpPageCount,_tmpQrCodes,_tmpCapturedAt,_tmpFinishedAt,_tmpCaption,_tmpAiStatus,_tmpAiJobId,_tmpAiServer,_tmpAiResult,_tmpAiError,_tmpSyncState,_tmpRemoteKey,_tmpUploadId,_tmpUploadedParts,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the AI fields of one row in a single statement. A null or empty result keeps the stored
   * one; job id, server and error are always overwritten, even with null.
   */
  override suspend fun updateAi(
    id: String,
    status: String,
    jobId: String?,
    server: String?,
    result: String?,
    error: String?,
    now: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |UPDATE assets SET aiStatus = ?, aiJobId = ?, aiServer = ?, aiResult = COALESCE(NULLIF(?, ''), aiResult),
        |           aiError = ?, updatedAt = MAX(?, updatedAt + 1) WHERE id = ?
        """.trimMargin()
    // updatedAt becomes the larger of `now` and the stored value plus one, so every call advances
    // the stamp by at least 1 even when the supplied clock is behind. With a stored value of 5000,
    // now = 4990 stores 5001 and now = 6000 stores 6000. The row is therefore always newer than
    // any changedSince cursor equal to its old stamp.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // status always replaces aiStatus. pendingAi lists the row again only while this value is
      // 'queued' or 'processing'.
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      if (jobId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, jobId)
      }
      _argIndex = 3
      if (server == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, server)
      }
      _argIndex = 4
      // Because both null and '' fall back to the stored aiResult, this method cannot clear a
      // stored result; only a full upsert with a null aiResult can do that.
      if (result == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, result)
      }
      _argIndex = 5
      if (error == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, error)
      }
      // `now` enters the statement only inside MAX, next to updatedAt + 1, so it can never move
      // the stamp backwards.
      _argIndex = 6
      _stmt.bindLong(_argIndex, now)
      _argIndex = 7
      // id fills the final placeholder, in the WHERE clause. An unknown id updates no row and
      // raises no error.
      _stmt.bindText(_argIndex, id)
      // One step executes the UPDATE. Its boolean result is ignored because an UPDATE produces no
      // rows to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Overwrites the three upload columns, remoteKey, uploadId and uploadedParts, with the
   * arguments, nulls included, and leaves every other column alone. It changes neither updatedAt
   * nor syncState. This write alone therefore does not make the row appear in changedSince or
   * change what the pending-sync queries return.
   */
  override suspend fun updateUpload(
    id: String,
    key: String?,
    uploadId: String?,
    parts: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE assets SET remoteKey = ?, uploadId = ?, uploadedParts = ? WHERE id = ?"
    // A null key binds NULL and clears remoteKey, which also drops the row from uploaded().
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (key == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, key)
      }
      _argIndex = 2
      if (uploadId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, uploadId)
      }
      _argIndex = 3
      // parts is stored as the caller's text, unchanged; this class never parses or validates it.
      if (parts == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, parts)
      }
      _argIndex = 4
      _stmt.bindText(_argIndex, id)
      // The statement runs on a writable connection inside a transaction. When the id matches
      // nothing, the call still returns normally.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Records the outcome of a sync attempt in one statement. It stores the new state and remote
   * key, sets uploadId and uploadedParts to NULL, and advances updatedAt by the same MAX rule as
   * updateAi. After this call, any upload progress saved by updateUpload is gone. A later upload
   * of the row has no stored upload id or parts to continue from.
   */
  override suspend fun updateSync(
    id: String,
    state: String,
    key: String?,
    now: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE assets SET syncState = ?, remoteKey = ?, uploadId = NULL, uploadedParts = NULL, updatedAt = MAX(?, updatedAt + 1) WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // state is free text. Only 'pending' and 'failed' put the row back into pendingSync and the
      // two pending-sync flows.
      _stmt.bindText(_argIndex, state)
      _argIndex = 2
      if (key == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, key)
      }
      _argIndex = 3
      // With a stored updatedAt of 7000, now = 6500 stores 7001 and now = 8000 stores 8000.
      // changedSince(7000) returns the row in both cases.
      _stmt.bindLong(_argIndex, now)
      _argIndex = 4
      _stmt.bindText(_argIndex, id)
      // A single step applies the update; unknown ids change nothing and the statement is still
      // closed in finally.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes syncState alone. Unlike updateSync, it keeps remoteKey, uploadId and uploadedParts and
   * does not bump updatedAt. A row moved back to 'pending' here keeps any saved upload progress
   * and is not reported by changedSince for this change.
   */
  override suspend fun setSyncState(id: String, state: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE assets SET syncState = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, state)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      // id fills the WHERE placeholder. An unknown id updates nothing, and the statement is closed
      // in finally either way.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Class-level hook that reports which type-converter classes this DAO relies on.
   */
  public companion object {
    /**
     * The list is empty because every column is handled inline above as String, Long, Int or a 1/0
     * Boolean, so no converter class has to be supplied.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
