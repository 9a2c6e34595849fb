/*
 * Implements phrase storage. Writes go through an upsert adapter built once in init and run as
 * suspending transactions. observeAll returns a Flow that re-runs its query whenever the phrases
 * table changes and maps each row to a PhraseEntity by looked-up column positions.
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

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "NAME_SHADOWING")
public class PhraseDao_Impl(
  __db: RoomDatabase,
) : PhraseDao {
  private val __db: RoomDatabase

  /**
   * Pairs an insert with an update keyed on id.
   */
  private val __upsertAdapterOfPhraseEntity: EntityUpsertAdapter<PhraseEntity>
  init {
    this.__db = __db
    // The insert runs first. On a primary-key conflict the update runs instead, so an existing
    // phrase is overwritten, not duplicated.
    this.__upsertAdapterOfPhraseEntity = EntityUpsertAdapter<PhraseEntity>(object : EntityInsertAdapter<PhraseEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `phrases` (`id`,`category`,`fa`,`zh`,`createdAt`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PhraseEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.category)
        statement.bindText(3, entity.fa)
        statement.bindText(4, entity.zh)
        statement.bindLong(5, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<PhraseEntity>() {
      // The sixth placeholder is the WHERE id, so the id is bound twice and the row keeps its key.
      protected override fun createQuery(): String = "UPDATE `phrases` SET `id` = ?,`category` = ?,`fa` = ?,`zh` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PhraseEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.category)
        statement.bindText(3, entity.fa)
        statement.bindText(4, entity.zh)
        statement.bindLong(5, entity.createdAt)
        statement.bindText(6, entity.id)
      }
    })
  }

  /**
   * Running as a transactional write makes the insert-then-update pair apply together.
   */
  public override suspend fun upsert(phrase: PhraseEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPhraseEntity.upsert(_connection, phrase)
  }

  public override fun observeAll(): Flow<List<PhraseEntity>> {
    val _sql: String = "SELECT * FROM phrases ORDER BY createdAt DESC"
    // Any write to phrases through this database re-runs the query and emits a new list. false
    // means the read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("phrases")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are looked up by name, so the column order of SELECT * does not matter. A
        // missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfFa: Int = getColumnIndexOrThrow(_stmt, "fa")
        val _columnIndexOfZh: Int = getColumnIndexOrThrow(_stmt, "zh")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<PhraseEntity> = mutableListOf()
        // An empty table yields an empty list, not null.
        while (_stmt.step()) {
          val _item: PhraseEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpFa: String
          _tmpFa = _stmt.getText(_columnIndexOfFa)
          val _tmpZh: String
          _tmpZh = _stmt.getText(_columnIndexOfZh)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PhraseEntity(_tmpId,_tmpCategory,_tmpFa,_tmpZh,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an absent id changes no rows and does not throw.
   */
  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM phrases WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No converters are needed, because the fields are Strings and one Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
