/*
 * Stores and reads rows of the `turns` table for the TurnDao interface, using a RoomDatabase
 * passed in at construction. All writes go through one of two paths. Upserts use an adapter built
 * in init that pairs an INSERT and an UPDATE statement, and both bind the same sixteen columns in
 * the same order. Deletes use a plain DELETE by id. Every read prepares its SQL on a connection
 * that performSuspending or createFlow supplies, binds its single argument if there is one, and
 * maps each row field by field into a TurnEntity. It then closes the statement in a finally block.
 * The two observe methods return flows that re-run their query whenever `turns` changes, while the
 * suspend reads return one snapshot per call.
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

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class TurnDao_Impl(
  __db: RoomDatabase,
) : TurnDao {
  /**
   * Database handle shared by every method here. Each read and write borrows a connection from it
   * through performSuspending or createFlow, and createFlow also uses it to watch the turns table
   * for changes.
   */
  private val __db: RoomDatabase

  /**
   * Combined insert-or-update writer, used only by upsert. Room's upsert adapter first runs the
   * insert statement. If that fails on a uniqueness conflict, it runs the update statement for the
   * same entity instead, so one call handles both new and existing ids.
   */
  private val __upsertAdapterOfTurnEntity: EntityUpsertAdapter<TurnEntity>
  /**
   * Both halves of the adapter are built once here and reused by every upsert call. Their SQL
   * strings are fixed, so only the bound values change from call to call.
   */
  init {
    this.__db = __db
    // The insert lists sixteen columns, and the bind method below must fill placeholders 1 through
    // 16 in exactly this column order. Adding, removing or reordering a column therefore means
    // editing this SQL, both bind methods and every row mapping below together.
    this.__upsertAdapterOfTurnEntity = EntityUpsertAdapter<TurnEntity>(object : EntityInsertAdapter<TurnEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `turns` (`id`,`assetId`,`boothId`,`seq`,`speaker`,`startMs`,`endMs`,`sourceLang`,`targetLang`,`audioPath`,`transcript`,`translation`,`status`,`error`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Only boothId, audioPath and error are nullable, so they alone go through a null check that
      // chooses bindNull or bindText. Every other field is bound directly. seq is an Int and is
      // widened to Long because integers are bound as 64-bit values.
      protected override fun bind(statement: SQLiteStatement, entity: TurnEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.assetId)
        // Read once into a local so the null check and the bind use the same value.
        val _tmpBoothId: String? = entity.boothId
        if (_tmpBoothId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpBoothId)
        }
        statement.bindLong(4, entity.seq.toLong())
        statement.bindText(5, entity.speaker)
        statement.bindLong(6, entity.startMs)
        statement.bindLong(7, entity.endMs)
        statement.bindText(8, entity.sourceLang)
        statement.bindText(9, entity.targetLang)
        val _tmpAudioPath: String? = entity.audioPath
        if (_tmpAudioPath == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpAudioPath)
        }
        statement.bindText(11, entity.transcript)
        statement.bindText(12, entity.translation)
        statement.bindText(13, entity.status)
        val _tmpError: String? = entity.error
        if (_tmpError == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpError)
        }
        statement.bindLong(15, entity.createdAt)
        statement.bindLong(16, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<TurnEntity>() {
      // The update sets all sixteen columns and picks its row with a seventeenth placeholder in
      // the WHERE clause. Both SET `id` and WHERE `id` receive entity.id, so an update never
      // changes a row's id. It rewrites every other column of the row that already holds that id.
      protected override fun createQuery(): String = "UPDATE `turns` SET `id` = ?,`assetId` = ?,`boothId` = ?,`seq` = ?,`speaker` = ?,`startMs` = ?,`endMs` = ?,`sourceLang` = ?,`targetLang` = ?,`audioPath` = ?,`transcript` = ?,`translation` = ?,`status` = ?,`error` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TurnEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.assetId)
        val _tmpBoothId: String? = entity.boothId
        if (_tmpBoothId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpBoothId)
        }
        statement.bindLong(4, entity.seq.toLong())
        statement.bindText(5, entity.speaker)
        statement.bindLong(6, entity.startMs)
        statement.bindLong(7, entity.endMs)
        statement.bindText(8, entity.sourceLang)
        statement.bindText(9, entity.targetLang)
        val _tmpAudioPath: String? = entity.audioPath
        if (_tmpAudioPath == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpAudioPath)
        }
        statement.bindText(11, entity.transcript)
        statement.bindText(12, entity.translation)
        statement.bindText(13, entity.status)
        val _tmpError: String? = entity.error
        if (_tmpError == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpError)
        }
        statement.bindLong(15, entity.createdAt)
        statement.bindLong(16, entity.updatedAt)
        // The extra seventeenth placeholder is the WHERE id. It repeats entity.id so the update
        // lands on the existing row with that same id.
        statement.bindText(17, entity.id)
      }
    })
  }

  /**
   * Runs the insert-or-update for one entity on a writable connection inside a transaction, so the
   * failed insert attempt and the fallback update happen within one transaction. Example:
   * upserting id "t1" when no such row exists inserts it. Upserting "t1" again with a new
   * transcript updates that row in place and emits no second row.
   */
  public override suspend fun upsert(turn: TurnEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfTurnEntity.upsert(_connection, turn)
  }

  /**
   * Returns a cold Flow: the query runs when the flow is collected and again each time Room
   * reports a change to `turns`, and every run emits a fresh list. Only `turns` is watched, so
   * writes to other tables do not cause a new emission. Rows are sorted by seq ascending, and an
   * asset with no turns yields an empty list rather than null.
   */
  public override fun observeForAsset(assetId: String): Flow<List<TurnEntity>> {
    val _sql: String = "SELECT * FROM turns WHERE assetId = ? ORDER BY seq"
    return createFlow(__db, false, arrayOf("turns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only placeholder; assetId is matched by exact text equality.
        _stmt.bindText(_argIndex, assetId)
        // Columns are located by name because SELECT * returns them in table order rather than a
        // fixed order known here. getColumnIndexOrThrow throws if the table lacks any of these
        // sixteen columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfSpeaker: Int = getColumnIndexOrThrow(_stmt, "speaker")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
        val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfTranslation: Int = getColumnIndexOrThrow(_stmt, "translation")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<TurnEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one, so the loop adds
        // exactly one TurnEntity per matching row.
        while (_stmt.step()) {
          val _item: TurnEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssetId: String
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpSeq: Int
          // seq comes back as a Long and is narrowed to Int, the reverse of the widening done when
          // binding it.
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq).toInt()
          val _tmpSpeaker: String
          _tmpSpeaker = _stmt.getText(_columnIndexOfSpeaker)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpSourceLang: String
          _tmpSourceLang = _stmt.getText(_columnIndexOfSourceLang)
          val _tmpTargetLang: String
          _tmpTargetLang = _stmt.getText(_columnIndexOfTargetLang)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpTranslation: String
          _tmpTranslation = _stmt.getText(_columnIndexOfTranslation)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // The arguments are positional and follow this order: id, assetId, boothId, seq,
          // speaker, startMs, endMs, sourceLang, targetLang, audioPath, transcript, translation,
          // status, error, createdAt, updatedAt.
          _item = TurnEntity(_tmpId,_tmpAssetId,_tmpBoothId,_tmpSeq,_tmpSpeaker,_tmpStartMs,_tmpEndMs,_tmpSourceLang,_tmpTargetLang,_tmpAudioPath,_tmpTranscript,_tmpTranslation,_tmpStatus,_tmpError,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        // The list is the last expression of the lambda, so it becomes the value the flow emits
        // for this run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of observeForAsset, with the same SQL and row mapping. It runs once and
   * returns one asset's turns ordered by seq, or an empty list when the asset has none.
   */
  public override suspend fun forAsset(assetId: String): List<TurnEntity> {
    val _sql: String = "SELECT * FROM turns WHERE assetId = ? ORDER BY seq"
    // The flags request a read-only connection and no transaction, which is enough for a single
    // SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assetId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfSpeaker: Int = getColumnIndexOrThrow(_stmt, "speaker")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
        val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfTranslation: Int = getColumnIndexOrThrow(_stmt, "translation")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<TurnEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TurnEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssetId: String
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpSeq: Int
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq).toInt()
          val _tmpSpeaker: String
          _tmpSpeaker = _stmt.getText(_columnIndexOfSpeaker)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpSourceLang: String
          _tmpSourceLang = _stmt.getText(_columnIndexOfSourceLang)
          val _tmpTargetLang: String
          _tmpTargetLang = _stmt.getText(_columnIndexOfTargetLang)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpTranslation: String
          _tmpTranslation = _stmt.getText(_columnIndexOfTranslation)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = TurnEntity(_tmpId,_tmpAssetId,_tmpBoothId,_tmpSeq,_tmpSpeaker,_tmpStartMs,_tmpEndMs,_tmpSourceLang,_tmpTargetLang,_tmpAudioPath,_tmpTranscript,_tmpTranslation,_tmpStatus,_tmpError,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        // The list is the lambda's result and is returned to the caller as is.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Snapshot of one booth's turns, oldest createdAt first. Rows whose boothId is NULL never match,
   * because NULL = ? is not true in SQL. Turns without a booth therefore never appear here, even
   * if boothId is passed as an empty string.
   */
  public override suspend fun forBooth(boothId: String): List<TurnEntity> {
    val _sql: String = "SELECT * FROM turns WHERE boothId = ? ORDER BY createdAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boothId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfSpeaker: Int = getColumnIndexOrThrow(_stmt, "speaker")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
        val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfTranslation: Int = getColumnIndexOrThrow(_stmt, "translation")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // Starts empty; a booth with no matching rows returns this empty list.
        val _result: MutableList<TurnEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TurnEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssetId: String
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpSeq: Int
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq).toInt()
          val _tmpSpeaker: String
          _tmpSpeaker = _stmt.getText(_columnIndexOfSpeaker)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpSourceLang: String
          _tmpSourceLang = _stmt.getText(_columnIndexOfSourceLang)
          val _tmpTargetLang: String
          _tmpTargetLang = _stmt.getText(_columnIndexOfTargetLang)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpTranslation: String
          _tmpTranslation = _stmt.getText(_columnIndexOfTranslation)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = TurnEntity(_tmpId,_tmpAssetId,_tmpBoothId,_tmpSeq,_tmpSpeaker,_tmpStartMs,_tmpEndMs,_tmpSourceLang,_tmpTargetLang,_tmpAudioPath,_tmpTranscript,_tmpTranslation,_tmpStatus,_tmpError,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow form of forBooth. It re-runs whenever `turns` changes and emits the booth's turns ordered
   * by createdAt. Rows with equal createdAt have no defined order relative to each other, so their
   * order may differ between emissions.
   */
  public override fun observeForBooth(boothId: String): Flow<List<TurnEntity>> {
    val _sql: String = "SELECT * FROM turns WHERE boothId = ? ORDER BY createdAt"
    return createFlow(__db, false, arrayOf("turns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, boothId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfSpeaker: Int = getColumnIndexOrThrow(_stmt, "speaker")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
        val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfTranslation: Int = getColumnIndexOrThrow(_stmt, "translation")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<TurnEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TurnEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssetId: String
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpSeq: Int
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq).toInt()
          val _tmpSpeaker: String
          _tmpSpeaker = _stmt.getText(_columnIndexOfSpeaker)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpSourceLang: String
          _tmpSourceLang = _stmt.getText(_columnIndexOfSourceLang)
          val _tmpTargetLang: String
          _tmpTargetLang = _stmt.getText(_columnIndexOfTargetLang)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpTranslation: String
          _tmpTranslation = _stmt.getText(_columnIndexOfTranslation)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = TurnEntity(_tmpId,_tmpAssetId,_tmpBoothId,_tmpSeq,_tmpSpeaker,_tmpStartMs,_tmpEndMs,_tmpSourceLang,_tmpTargetLang,_tmpAudioPath,_tmpTranscript,_tmpTranslation,_tmpStatus,_tmpError,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        // Returned from the lambda as the list the flow emits for this run.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns turns whose status is exactly the text 'pending' and whose id does not appear in
   * foreign_work.id, oldest createdAt first. Example: if turns a and b are both pending and b's id
   * is in foreign_work, the result is [a]. This is a one-shot read, so a later change to
   * foreign_work only affects the next call.
   */
  public override suspend fun pending(): List<TurnEntity> {
    val _sql: String =
        "SELECT * FROM turns WHERE status = 'pending' AND id NOT IN (SELECT id FROM foreign_work) ORDER BY createdAt"
    // No argument is bound, because the status value is written into the SQL text and the query
    // has no placeholders.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfSpeaker: Int = getColumnIndexOrThrow(_stmt, "speaker")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
        val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfTranslation: Int = getColumnIndexOrThrow(_stmt, "translation")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<TurnEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TurnEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssetId: String
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpSeq: Int
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq).toInt()
          val _tmpSpeaker: String
          _tmpSpeaker = _stmt.getText(_columnIndexOfSpeaker)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpSourceLang: String
          _tmpSourceLang = _stmt.getText(_columnIndexOfSourceLang)
          val _tmpTargetLang: String
          _tmpTargetLang = _stmt.getText(_columnIndexOfTargetLang)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpTranslation: String
          _tmpTranslation = _stmt.getText(_columnIndexOfTranslation)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = TurnEntity(_tmpId,_tmpAssetId,_tmpBoothId,_tmpSeq,_tmpSpeaker,_tmpStartMs,_tmpEndMs,_tmpSourceLang,_tmpTargetLang,_tmpAudioPath,_tmpTranscript,_tmpTranslation,_tmpStatus,_tmpError,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        // An empty list means no pending turn is free of a foreign_work entry.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the largest seq stored for the asset, or 0 when it has no turns. An aggregate without
   * GROUP BY yields exactly one row, MAX over zero rows is NULL, and COALESCE turns that NULL into
   * 0. Example: seqs 1, 2 and 5 give 5, and an unknown assetId gives 0.
   */
  public override suspend fun maxSeq(assetId: String): Int {
    val _sql: String = "SELECT COALESCE(MAX(seq), 0) FROM turns WHERE assetId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, assetId)
        val _result: Int
        // The aggregate always produces a row, so the else branch returning 0 only matches the
        // COALESCE default.
        if (_stmt.step()) {
          val _tmp: Int
          // The query has a single unnamed result column, so it is read by position 0 rather than
          // by name.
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
   * Looks up one turn by exact id and returns null when no row matches.
   */
  public override suspend fun get(id: String): TurnEntity? {
    val _sql: String = "SELECT * FROM turns WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfSpeaker: Int = getColumnIndexOrThrow(_stmt, "speaker")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
        val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfTranslation: Int = getColumnIndexOrThrow(_stmt, "translation")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: TurnEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssetId: String
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpSeq: Int
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq).toInt()
          val _tmpSpeaker: String
          _tmpSpeaker = _stmt.getText(_columnIndexOfSpeaker)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpSourceLang: String
          _tmpSourceLang = _stmt.getText(_columnIndexOfSourceLang)
          val _tmpTargetLang: String
          _tmpTargetLang = _stmt.getText(_columnIndexOfTargetLang)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpTranslation: String
          _tmpTranslation = _stmt.getText(_columnIndexOfTranslation)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = TurnEntity(_tmpId,_tmpAssetId,_tmpBoothId,_tmpSeq,_tmpSpeaker,_tmpStartMs,_tmpEndMs,_tmpSourceLang,_tmpTargetLang,_tmpAudioPath,_tmpTranscript,_tmpTranslation,_tmpStatus,_tmpError,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        // Either the mapped entity or null, returned to the caller.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns turns with updatedAt strictly greater than since, ordered by updatedAt ascending.
   * Example: since = 1000 leaves out a row updated at exactly 1000 and includes one at 1001.
   * Passing the largest updatedAt from an earlier result therefore returns only rows with a larger
   * value.
   */
  public override suspend fun changedSince(since: Long): List<TurnEntity> {
    val _sql: String = "SELECT * FROM turns WHERE updatedAt > ? ORDER BY updatedAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // since is bound as an integer, so the comparison with updatedAt is numeric rather than
        // textual.
        _stmt.bindLong(_argIndex, since)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfBoothId: Int = getColumnIndexOrThrow(_stmt, "boothId")
        val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
        val _columnIndexOfSpeaker: Int = getColumnIndexOrThrow(_stmt, "speaker")
        val _columnIndexOfStartMs: Int = getColumnIndexOrThrow(_stmt, "startMs")
        val _columnIndexOfEndMs: Int = getColumnIndexOrThrow(_stmt, "endMs")
        val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
        val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfTranslation: Int = getColumnIndexOrThrow(_stmt, "translation")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<TurnEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TurnEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAssetId: String
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          val _tmpBoothId: String?
          if (_stmt.isNull(_columnIndexOfBoothId)) {
            _tmpBoothId = null
          } else {
            _tmpBoothId = _stmt.getText(_columnIndexOfBoothId)
          }
          val _tmpSeq: Int
          _tmpSeq = _stmt.getLong(_columnIndexOfSeq).toInt()
          val _tmpSpeaker: String
          _tmpSpeaker = _stmt.getText(_columnIndexOfSpeaker)
          val _tmpStartMs: Long
          _tmpStartMs = _stmt.getLong(_columnIndexOfStartMs)
          val _tmpEndMs: Long
          _tmpEndMs = _stmt.getLong(_columnIndexOfEndMs)
          val _tmpSourceLang: String
          _tmpSourceLang = _stmt.getText(_columnIndexOfSourceLang)
          val _tmpTargetLang: String
          _tmpTargetLang = _stmt.getText(_columnIndexOfTargetLang)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpTranslation: String
          _tmpTranslation = _stmt.getText(_columnIndexOfTranslation)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = TurnEntity(_tmpId,_tmpAssetId,_tmpBoothId,_tmpSeq,_tmpSpeaker,_tmpStartMs,_tmpEndMs,_tmpSourceLang,_tmpTargetLang,_tmpAudioPath,_tmpTranscript,_tmpTranslation,_tmpStatus,_tmpError,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        // An empty list means no row has updatedAt above since.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row with the given id on a writable connection inside a transaction. An id with no
   * matching row deletes nothing and raises no error. Because `turns` changes when a row is
   * removed, active observe flows re-query after a successful delete.
   */
  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM turns WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      // A single step() executes the DELETE; its return value is not used, because the statement
      // produces no rows.
      _stmt.step()
    } finally {
      // Closed in finally, so the statement is released even if the delete throws.
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every TurnEntity field is bound and read directly as text or
     * integer, so no type converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
