/*
 * Serves two same-shaped tables through one set of queries. The owner names the table and its two
 * text columns, parts turns an entity into column values, and make builds an entity from a row.
 * upsert inserts and falls back to the update. observe and select paste their where and order text
 * into a SELECT, delete only marks the row, and readAll maps rows back through make.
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
import kotlinx.coroutines.flow.Flow

/**
 * The queries of the two tables shaped `(id, <first>, <second>, createdAt, updatedAt, deleted)`:
 * `dictionary` (term → replacement) and `snippets` (cue → text). Deletes are soft: they keep a
 * tombstone that changedSince reports.
 */
internal class TextPairTable<E : Any>(
  private val __db: RoomDatabase,
  private val table: String,
  private val first: String,
  private val second: String,
  /** The entity's fields in column order: id, first, second, createdAt, updatedAt, deleted. */
  private val parts: (E) -> List<Any>,
  private val make: (String, String, String, Long, Long, Boolean) -> E,
) {
  /**
   * This column order must match both parts and make.
   */
  private val columns = "`id`,`$first`,`$second`,`createdAt`,`updatedAt`,`deleted`"

  /**
   * Index i + 1 gets the i-th value: strings as text, longs as integers, booleans as 1 or 0; a
   * value of any other type binds nothing.
   */
  private fun bindAll(statement: SQLiteStatement, entity: E) = parts(entity).forEachIndexed { i, v ->
    when (v) {
      is String -> statement.bindText(i + 1, v)
      is Long -> statement.bindLong(i + 1, v)
      is Boolean -> statement.bindLong(i + 1, if (v) 1L else 0L)
    }
  }

  // The upsert tries the insert first and runs the update on a conflict of the id.
  private val __upsertAdapter = EntityUpsertAdapter<E>(object : EntityInsertAdapter<E>() {
    protected override fun createQuery(): String = "INSERT INTO `$table` ($columns) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: E) = bindAll(statement, entity)
  }, object : EntityDeleteOrUpdateAdapter<E>() {
    protected override fun createQuery(): String =
      "UPDATE `$table` SET `id` = ?,`$first` = ?,`$second` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: E) {
      bindAll(statement, entity)
      // Index 7 is the WHERE id, taken from the first value of parts, so the row keeps its id.
      statement.bindText(7, parts(entity)[0] as String)
    }
  })

  suspend fun upsert(entity: E): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapter.upsert(_connection, entity)
  }

  /**
   * where and order go into the SQL as text: observe("WHERE deleted = 0", "cue ASC") on snippets
   * runs SELECT * FROM snippets WHERE deleted = 0 ORDER BY cue ASC. No arguments are bound here.
   */
  fun observe(where: String, order: String): Flow<List<E>> =
    createFlow(__db, false, arrayOf(table)) { _connection -> readAll(_connection.prepare("SELECT * FROM $table $where ORDER BY $order")) }

  /**
   * An empty where returns every row, soft-deleted ones included; args fill the placeholders in
   * where, in order.
   */
  suspend fun select(where: String, vararg args: Any): List<E> =
    performSuspending(__db, true, false) { _connection -> readAll(_connection.prepare("SELECT * FROM $table $where"), *args) }

  /**
   * Setting updatedAt to now lets changedSince report the deletion; an unknown id changes no row
   * and raises nothing.
   */
  suspend fun delete(id: String, now: Long): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE $table SET deleted = 1, updatedAt = ? WHERE id = ?").use { _stmt ->
      _stmt.bindLong(1, now)
      _stmt.bindText(2, id)
      _stmt.step()
    }
  }

  private fun readAll(_stmt: SQLiteStatement, vararg args: Any): List<E> = _stmt.use {
    args.forEachIndexed { i, a -> if (a is Long) _stmt.bindLong(i + 1, a) else _stmt.bindText(i + 1, a as String) }
    val _c = listOf("id", first, second, "createdAt", "updatedAt", "deleted").map { getColumnIndexOrThrow(_stmt, it) }
    val _result: MutableList<E> = mutableListOf()
    while (_stmt.step()) {
      _result.add(make(_stmt.getText(_c[0]), _stmt.getText(_c[1]), _stmt.getText(_c[2]), _stmt.getLong(_c[3]),
        _stmt.getLong(_c[4]), _stmt.getLong(_c[5]).toInt() != 0))
    }
    _result
  }
}
