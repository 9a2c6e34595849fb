/*
 * Implements EventDao over the events table with the same pattern. upsert runs the REPLACE adapter
 * in a write transaction. Reads pass a prepared statement to readAll, which binds arguments, maps
 * rows to EventEntity and closes the statement. No query here filters on deleted, so observeAll,
 * all, get and changedSince all include soft-deleted events.
 */
package ir.torvoro.fair.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

public class EventDao_Impl(
  private val __db: RoomDatabase,
) : EventDao {
  // REPLACE: an existing id is overwritten as a whole.
  private val __insertAdapterOfEventEntity: EntityInsertAdapter<EventEntity> = object : EntityInsertAdapter<EventEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `events` (`id`,`name`,`city`,`startDate`,`endDate`,`createdAt`,`updatedAt`,`deleted`) VALUES (?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: EventEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.city)
      statement.bindText(4, entity.startDate)
      statement.bindText(5, entity.endDate)
      statement.bindLong(6, entity.createdAt)
      statement.bindLong(7, entity.updatedAt)
      // deleted is written as 1 or 0 and read back with nonzero meaning true.
      statement.bindLong(8, if (entity.deleted) 1L else 0L)
    }
  }

  public override suspend fun upsert(event: EventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEventEntity.insert(_connection, event)
  }

  public override suspend fun get(id: String): EventEntity? =
    performSuspending(__db, true, false) { _connection -> readAll(_connection.prepare("SELECT * FROM events WHERE id = ?"), id).firstOrNull() }

  /**
   * The Flow reruns ALL whenever the events table is written.
   */
  public override fun observeAll(): Flow<List<EventEntity>> =
    createFlow(__db, false, arrayOf("events")) { _connection -> readAll(_connection.prepare(ALL)) }

  public override suspend fun all(): List<EventEntity> =
    performSuspending(__db, true, false) { _connection -> readAll(_connection.prepare(ALL)) }

  /**
   * Returns rows strictly newer than since, oldest change first: since = 1000 skips a row at 1000
   * and returns one at 1001.
   */
  public override suspend fun changedSince(since: Long): List<EventEntity> = performSuspending(__db, true, false) { _connection ->
    readAll(_connection.prepare("SELECT * FROM events WHERE updatedAt > ? ORDER BY updatedAt"), since)
  }

  /** Binds [args] in order, reads every row by column name, and closes the statement. */
  private fun readAll(_stmt: SQLiteStatement, vararg args: Any): List<EventEntity> = _stmt.use {
    // Long arguments bind as integers; anything else is cast to String.
    args.forEachIndexed { i, a -> if (a is Long) _stmt.bindLong(i + 1, a) else _stmt.bindText(i + 1, a as String) }
    // Indexes come from column names, so the SELECT * column order does not matter; a missing
    // column throws.
    val _id = getColumnIndexOrThrow(_stmt, "id")
    val _name = getColumnIndexOrThrow(_stmt, "name")
    val _city = getColumnIndexOrThrow(_stmt, "city")
    val _startDate = getColumnIndexOrThrow(_stmt, "startDate")
    val _endDate = getColumnIndexOrThrow(_stmt, "endDate")
    val _createdAt = getColumnIndexOrThrow(_stmt, "createdAt")
    val _updatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _deleted = getColumnIndexOrThrow(_stmt, "deleted")
    val _result: MutableList<EventEntity> = mutableListOf()
    while (_stmt.step()) {
      // Arguments follow the EventEntity constructor order: id, name, city, startDate, endDate,
      // createdAt, updatedAt, deleted.
      _result.add(EventEntity(_stmt.getText(_id), _stmt.getText(_name), _stmt.getText(_city), _stmt.getText(_startDate),
        _stmt.getText(_endDate), _stmt.getLong(_createdAt), _stmt.getLong(_updatedAt), _stmt.getLong(_deleted).toInt() != 0))
    }
    _result
  }

  public companion object {
    /**
     * startDate is TEXT, so newest-first holds only while its format sorts correctly as text.
     * Events with the same startDate fall back to the latest createdAt first.
     */
    private const val ALL = "SELECT * FROM events ORDER BY startDate DESC, createdAt DESC"

    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
