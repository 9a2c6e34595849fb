/*
 * Implements ContactDao over the contacts table. upsert runs the REPLACE adapter in a write
 * transaction. Each read hands a prepared statement to readAll, which binds the arguments, maps
 * rows to ContactEntity and closes the statement. Only FOR_BOOTH and count skip rows with deleted
 * = 1, so get and changedSince return soft-deleted contacts too.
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

public class ContactDao_Impl(
  private val __db: RoomDatabase,
) : ContactDao {
  // REPLACE: an existing id is overwritten as a whole.
  private val __insertAdapterOfContactEntity: EntityInsertAdapter<ContactEntity> = object : EntityInsertAdapter<ContactEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `contacts` (`id`,`boothId`,`name`,`nameLatin`,`title`,`phone`,`mobile`,`email`,`wechat`,`whatsapp`,`source`,`createdAt`,`updatedAt`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ContactEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.boothId)
      statement.bindText(3, entity.name)
      statement.bindText(4, entity.nameLatin)
      statement.bindText(5, entity.title)
      statement.bindText(6, entity.phone)
      statement.bindText(7, entity.mobile)
      statement.bindText(8, entity.email)
      statement.bindText(9, entity.wechat)
      statement.bindText(10, entity.whatsapp)
      statement.bindText(11, entity.source)
      statement.bindLong(12, entity.createdAt)
      statement.bindLong(13, entity.updatedAt)
      // deleted is written as 1 or 0, and readAll reads it back with nonzero meaning true.
      statement.bindLong(14, if (entity.deleted) 1L else 0L)
    }
  }

  /**
   * Every column, createdAt included, comes from the passed entity, so a caller that keeps the
   * first creation time must pass the stored value.
   */
  public override suspend fun upsert(contact: ContactEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContactEntity.insert(_connection, contact)
  }

  public override suspend fun get(id: String): ContactEntity? =
    performSuspending(__db, true, false) { _connection -> readAll(_connection.prepare("SELECT * FROM contacts WHERE id = ?"), id).firstOrNull() }

  public override fun observeForBooth(boothId: String): Flow<List<ContactEntity>> =
    createFlow(__db, false, arrayOf("contacts")) { _connection -> readAll(_connection.prepare(FOR_BOOTH), boothId) }

  public override suspend fun forBooth(boothId: String): List<ContactEntity> =
    performSuspending(__db, true, false) { _connection -> readAll(_connection.prepare(FOR_BOOTH), boothId) }

  /**
   * The comparison is strict: with since = 1000, a row updated at 1000 is skipped and one at 1001
   * is returned, whether deleted or not.
   */
  public override suspend fun changedSince(since: Long): List<ContactEntity> =
    performSuspending(__db, true, false) { _connection -> readAll(_connection.prepare("SELECT * FROM contacts WHERE updatedAt > ?"), since) }

  /**
   * COUNT(*) always yields one row; the fallback 0 only covers a step that returns false.
   */
  public override suspend fun count(): Int = performSuspending(__db, true, false) { _connection ->
    _connection.prepare("SELECT COUNT(*) FROM contacts WHERE deleted = 0").use { _stmt -> if (_stmt.step()) _stmt.getLong(0).toInt() else 0 }
  }

  /** Binds [args] in order, reads every row by column name, and closes the statement. */
  private fun readAll(_stmt: SQLiteStatement, vararg args: Any): List<ContactEntity> = _stmt.use {
    // Long arguments bind as integers; any other argument is cast to String, so an Int would
    // throw.
    args.forEachIndexed { i, a -> if (a is Long) _stmt.bindLong(i + 1, a) else _stmt.bindText(i + 1, a as String) }
    // All eleven text columns are found by name, so the column order of SELECT * does not matter;
    // a missing column throws.
    val _columns = listOf("id", "boothId", "name", "nameLatin", "title", "phone", "mobile", "email", "wechat", "whatsapp", "source")
      .map { getColumnIndexOrThrow(_stmt, it) }
    val _createdAt = getColumnIndexOrThrow(_stmt, "createdAt")
    val _updatedAt = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _deleted = getColumnIndexOrThrow(_stmt, "deleted")
    val _result: MutableList<ContactEntity> = mutableListOf()
    while (_stmt.step()) {
      // _t keeps the order of _columns, which must match the first eleven ContactEntity
      // constructor parameters.
      val _t = _columns.map { _stmt.getText(it) }
      _result.add(ContactEntity(_t[0], _t[1], _t[2], _t[3], _t[4], _t[5], _t[6], _t[7], _t[8], _t[9], _t[10],
        _stmt.getLong(_createdAt), _stmt.getLong(_updatedAt), _stmt.getLong(_deleted).toInt() != 0))
    }
    _result
  }

  public companion object {
    /**
     * Lists a booth's oldest contact first; the Flow and the one-shot read both use this query, so
     * they list in the same order.
     */
    private const val FOR_BOOTH = "SELECT * FROM contacts WHERE boothId = ? AND deleted = 0 ORDER BY createdAt ASC"

    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
