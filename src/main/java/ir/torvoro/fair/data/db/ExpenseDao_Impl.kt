/*
 * Stores and reads expense rows in the `expenses` table for the ExpenseDao interface, with every
 * query running against the one RoomDatabase passed to the constructor. Writes go through a single
 * upsert adapter that pairs an INSERT with an UPDATE keyed on `id`. Each read prepares its SQL on
 * a connection, looks up column positions by name, steps through the rows, rebuilds ExpenseEntity
 * values and closes the statement in a finally block. Rows are soft-deleted through a 0/1
 * `deleted` column: observeAll, all and pending skip deleted rows, while get, lastChange and
 * changedSince also see them. observeAll returns a Flow that runs its query again when the table
 * changes; the other reads are one-shot suspend calls.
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

@Suppress("ktlint", "KotlinRedundantDiagnosticSuppress", "LocalVariableName", "MayBeConst", "RedundantVisibilityModifier", "RedundantUnitReturnType", "SimplifyNestedEachInScopeFunction", "SimplifyBooleanWithConstants", "UnnecessaryParentheses", "UnnecessaryLambda", "VariableNaming")
public class ExpenseDao_Impl(
  __db: RoomDatabase,
) : ExpenseDao {
  /**
   * Database handle shared by every method; assigned once in init and used for each connection,
   * transaction and change-tracking flow.
   */
  private val __db: RoomDatabase

  /**
   * Holds the insert and update halves used by upsert; both bind the entity's fields in the same
   * column order.
   */
  private val __upsertAdapterOfExpenseEntity: EntityUpsertAdapter<ExpenseEntity>
  init {
    this.__db = __db
    // Room's upsert adapter tries the INSERT first and, if that fails on a unique-key conflict,
    // runs the UPDATE for the same entity, so one call either adds a new row or overwrites the row
    // with that id.
    this.__upsertAdapterOfExpenseEntity = EntityUpsertAdapter<ExpenseEntity>(object : EntityInsertAdapter<ExpenseEntity>() {
      // Fifteen placeholders in the listed column order; the bind indices below must follow this
      // order exactly, so adding or moving a column means changing both the query and every bind
      // call.
      protected override fun createQuery(): String = "INSERT INTO `expenses` (`id`,`amount`,`currency`,`category`,`note`,`payment`,`spentAt`,`transcript`,`audioPath`,`status`,`error`,`eventId`,`createdAt`,`updatedAt`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Statement parameters are 1-based; index 1 is `id` and index 15 is `deleted`. Non-nullable
      // fields are bound directly, and the three nullable ones get an explicit NULL.
      protected override fun bind(statement: SQLiteStatement, entity: ExpenseEntity) {
        statement.bindText(1, entity.id)
        statement.bindDouble(2, entity.amount)
        statement.bindText(3, entity.currency)
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.note)
        statement.bindText(6, entity.payment)
        statement.bindLong(7, entity.spentAt)
        statement.bindText(8, entity.transcript)
        // A null audioPath is written as SQL NULL, which the readers turn back into a Kotlin null
        // by checking isNull before getText.
        val _tmpAudioPath: String? = entity.audioPath
        if (_tmpAudioPath == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpAudioPath)
        }
        statement.bindText(10, entity.status)
        // Same null handling as audioPath: when there is no error text, the column holds NULL.
        val _tmpError: String? = entity.error
        if (_tmpError == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpError)
        }
        // A null eventId is stored as NULL, so the column can be absent on some rows and present
        // on others.
        val _tmpEventId: String? = entity.eventId
        if (_tmpEventId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpEventId)
        }
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.updatedAt)
        // The Boolean is stored as an integer: deleted = true binds 1 and false binds 0. The
        // readers treat any non-zero value as true, and the `deleted = 0` filters in the queries
        // depend on this encoding.
        val _tmp: Int = if (entity.deleted) 1 else 0
        statement.bindLong(15, _tmp.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<ExpenseEntity>() {
      // Overwrites every column of the row whose id matches the 16th placeholder. Slot 1 sets `id`
      // to the same value, so the key does not change.
      protected override fun createQuery(): String = "UPDATE `expenses` SET `id` = ?,`amount` = ?,`currency` = ?,`category` = ?,`note` = ?,`payment` = ?,`spentAt` = ?,`transcript` = ?,`audioPath` = ?,`status` = ?,`error` = ?,`eventId` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ? WHERE `id` = ?"

      // Slots 1–15 are bound exactly as in the insert half; only slot 16 is extra.
      protected override fun bind(statement: SQLiteStatement, entity: ExpenseEntity) {
        statement.bindText(1, entity.id)
        statement.bindDouble(2, entity.amount)
        statement.bindText(3, entity.currency)
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.note)
        statement.bindText(6, entity.payment)
        statement.bindLong(7, entity.spentAt)
        statement.bindText(8, entity.transcript)
        val _tmpAudioPath: String? = entity.audioPath
        if (_tmpAudioPath == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpAudioPath)
        }
        statement.bindText(10, entity.status)
        val _tmpError: String? = entity.error
        if (_tmpError == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpError)
        }
        val _tmpEventId: String? = entity.eventId
        if (_tmpEventId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpEventId)
        }
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.updatedAt)
        val _tmp: Int = if (entity.deleted) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        // Slot 16 is the WHERE key. It is bound to the entity's own id, so the update only reaches
        // the row that the failed insert collided with.
        statement.bindText(16, entity.id)
      }
    })
  }

  /**
   * Runs on a writable connection inside a transaction (read-only false, transaction true), so the
   * insert attempt and any fallback update are committed together.
   */
  public override suspend fun upsert(expense: ExpenseEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfExpenseEntity.upsert(_connection, expense)
  }

  /**
   * Returns a Flow that runs this query again whenever Room reports a change to the `expenses`
   * table, for example after an upsert. Each emission is a fresh list of rows that are not
   * deleted.
   */
  public override fun observeAll(): Flow<List<ExpenseEntity>> {
    // Newest spending first, with createdAt as the tie-breaker: two rows with spentAt 500 and
    // createdAt 10 and 20 come out as the createdAt 20 row first, then the createdAt 10 row.
    val _sql: String = "SELECT * FROM expenses WHERE deleted = 0 ORDER BY spentAt DESC, createdAt DESC"
    return createFlow(__db, false, arrayOf("expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Because the query selects *, positions are found by column name. getColumnIndexOrThrow
        // throws if a named column is missing, which stops the read instead of mapping the wrong
        // column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPayment: Int = getColumnIndexOrThrow(_stmt, "payment")
        val _columnIndexOfSpentAt: Int = getColumnIndexOrThrow(_stmt, "spentAt")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        // Stays empty when no row matches, so the flow emits an empty list rather than null.
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        // step() moves to the next row and returns false once the rows run out, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPayment: String
          _tmpPayment = _stmt.getText(_columnIndexOfPayment)
          val _tmpSpentAt: Long
          _tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          // The nullable columns are checked with isNull before reading, so a stored NULL becomes
          // a Kotlin null instead of being read as text.
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpEventId: String?
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null
          } else {
            _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          // Read as a long and then compared with zero, so 1 gives true and 0 gives false; with
          // the `deleted = 0` filter this is always false here.
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          // Arguments are positional and follow the constructor's parameter order. A change to
          // ExpenseEntity's field order must be made in every read method, or values will land in
          // the wrong fields.
          _item = ExpenseEntity(_tmpId,_tmpAmount,_tmpCurrency,_tmpCategory,_tmpNote,_tmpPayment,_tmpSpentAt,_tmpTranscript,_tmpAudioPath,_tmpStatus,_tmpError,_tmpEventId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a row conversion
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of all rows that are not deleted, in ascending spentAt order; rows with equal
   * spentAt have no further ordering.
   */
  public override suspend fun all(): List<ExpenseEntity> {
    val _sql: String = "SELECT * FROM expenses WHERE deleted = 0 ORDER BY spentAt"
    // Read-only connection without a transaction (true, false), unlike upsert, which writes inside
    // one.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPayment: Int = getColumnIndexOrThrow(_stmt, "payment")
        val _columnIndexOfSpentAt: Int = getColumnIndexOrThrow(_stmt, "spentAt")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        // Mapping here matches observeAll column for column; only the ordering and the one-shot
        // call differ.
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPayment: String
          _tmpPayment = _stmt.getText(_columnIndexOfPayment)
          val _tmpSpentAt: Long
          _tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpEventId: String?
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null
          } else {
            _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _item = ExpenseEntity(_tmpId,_tmpAmount,_tmpCurrency,_tmpCategory,_tmpNote,_tmpPayment,_tmpSpentAt,_tmpTranscript,_tmpAudioPath,_tmpStatus,_tmpError,_tmpEventId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        // Returned list is empty when the table holds no rows that are not deleted.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows that are not deleted, whose status is exactly 'pending' and whose id does not
   * appear in the `foreign_work` table. For example, if A and B are pending and `foreign_work`
   * holds A, only B is returned. No ORDER BY is given, so the order of rows is not fixed.
   */
  public override suspend fun pending(): List<ExpenseEntity> {
    // The status match is an exact, case-sensitive string comparison against the literal
    // 'pending'.
    val _sql: String = "SELECT * FROM expenses WHERE deleted = 0 AND status = 'pending' AND id NOT IN (SELECT id FROM foreign_work)"
    // Like the other one-shot reads, this runs read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPayment: Int = getColumnIndexOrThrow(_stmt, "payment")
        val _columnIndexOfSpentAt: Int = getColumnIndexOrThrow(_stmt, "spentAt")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPayment: String
          _tmpPayment = _stmt.getText(_columnIndexOfPayment)
          val _tmpSpentAt: Long
          _tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpEventId: String?
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null
          } else {
            _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _item = ExpenseEntity(_tmpId,_tmpAmount,_tmpCurrency,_tmpCategory,_tmpNote,_tmpPayment,_tmpSpentAt,_tmpTranscript,_tmpAudioPath,_tmpStatus,_tmpError,_tmpEventId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        // An empty list means there is no pending row that `foreign_work` does not already list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a single row by id. There is no deleted filter, so a soft-deleted row is still
   * returned, with deleted = true. Returns null when no row has that id.
   */
  public override suspend fun get(id: String): ExpenseEntity? {
    val _sql: String = "SELECT * FROM expenses WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameter positions start at 1, matching the single ? in the query.
        var _argIndex: Int = 1
        // The id is bound as a parameter, not placed into the SQL text, so its contents cannot
        // change the query.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPayment: Int = getColumnIndexOrThrow(_stmt, "payment")
        val _columnIndexOfSpentAt: Int = getColumnIndexOrThrow(_stmt, "spentAt")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: ExpenseEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPayment: String
          _tmpPayment = _stmt.getText(_columnIndexOfPayment)
          val _tmpSpentAt: Long
          _tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpEventId: String?
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null
          } else {
            _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          // Unlike the filtered readers, this can give true, because deleted rows are not excluded
          // here.
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          _result = ExpenseEntity(_tmpId,_tmpAmount,_tmpCurrency,_tmpCategory,_tmpNote,_tmpPayment,_tmpSpentAt,_tmpTranscript,_tmpAudioPath,_tmpStatus,_tmpError,_tmpEventId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
        } else {
          // No matching row: the caller gets null instead of an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the largest updatedAt over every row, deleted ones included, so a soft delete that
   * bumps updatedAt still counts as a change. Returns null when the table is empty.
   */
  public override suspend fun lastChange(): Long? {
    // An aggregate with no GROUP BY yields exactly one row, whose value is NULL when the table has
    // no rows; with updatedAt values 100, 250 and 180 it yields 250.
    val _sql: String = "SELECT MAX(updatedAt) FROM expenses"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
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
   * Returns every row whose updatedAt is strictly greater than since, deleted rows included, in
   * ascending updatedAt order. With since = 100 and rows at 100, 150 and 200, it returns the 150
   * and 200 rows. Passing a value earlier taken from lastChange returns only the rows changed
   * after that point.
   */
  public override suspend fun changedSince(since: Long): List<ExpenseEntity> {
    // Strict > means a row whose updatedAt equals since is left out, so feeding back the previous
    // maximum does not return that row again.
    val _sql: String = "SELECT * FROM expenses WHERE updatedAt > ? ORDER BY updatedAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // since is the only parameter and is bound at position 1 as a 64-bit integer, the same
        // type updatedAt is stored as.
        _stmt.bindLong(_argIndex, since)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfPayment: Int = getColumnIndexOrThrow(_stmt, "payment")
        val _columnIndexOfSpentAt: Int = getColumnIndexOrThrow(_stmt, "spentAt")
        val _columnIndexOfTranscript: Int = getColumnIndexOrThrow(_stmt, "transcript")
        val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpPayment: String
          _tmpPayment = _stmt.getText(_columnIndexOfPayment)
          val _tmpSpentAt: Long
          _tmpSpentAt = _stmt.getLong(_columnIndexOfSpentAt)
          val _tmpTranscript: String
          _tmpTranscript = _stmt.getText(_columnIndexOfTranscript)
          val _tmpAudioPath: String?
          if (_stmt.isNull(_columnIndexOfAudioPath)) {
            _tmpAudioPath = null
          } else {
            _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpError: String?
          if (_stmt.isNull(_columnIndexOfError)) {
            _tmpError = null
          } else {
            _tmpError = _stmt.getText(_columnIndexOfError)
          }
          val _tmpEventId: String?
          if (_stmt.isNull(_columnIndexOfEventId)) {
            _tmpEventId = null
          } else {
            _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          // Deleted rows are kept in the result with this flag set, so a caller working through
          // changes can tell removals apart from edits.
          _tmpDeleted = _tmp != 0
          _item = ExpenseEntity(_tmpId,_tmpAmount,_tmpCurrency,_tmpCategory,_tmpNote,_tmpPayment,_tmpSpentAt,_tmpTranscript,_tmpAudioPath,_tmpStatus,_tmpError,_tmpEventId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted)
          _result.add(_item)
        }
        // Empty when nothing changed after since, including when since is at or above every stored
        // updatedAt.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Class-level helper that Room calls to learn which type converters this DAO depends on.
   */
  public companion object {
    /**
     * Empty because every column maps directly to a SQLite text, real or integer value, with the
     * Boolean handled by the inline 0/1 conversion above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
