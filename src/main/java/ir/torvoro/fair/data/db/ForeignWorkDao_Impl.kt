/*
 * Implements the two id-set writes. Each one prepares its SQL, binds the id to the single
 * placeholder and steps once inside a suspending database write.
 */
package ir.torvoro.fair.data.db

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "NAME_SHADOWING")
public class ForeignWorkDao_Impl(
  __db: RoomDatabase,
) : ForeignWorkDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * The flags ask for a write connection inside a transaction. use closes the statement even if
   * step throws.
   */
  public override suspend fun add(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT OR IGNORE INTO foreign_work (id) VALUES (?)"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      // An id that is already present makes the insert affect zero rows instead of failing.
      _stmt.step()
    }
  }

  public override suspend fun remove(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM foreign_work WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No type converters are needed, because the only bound value is a String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
