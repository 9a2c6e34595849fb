package ir.torvoro.fair.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class TypingAppDao_Impl(
  __db: RoomDatabase,
) : TypingAppDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfTypingAppEntity: EntityUpsertAdapter<TypingAppEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfTypingAppEntity = EntityUpsertAdapter<TypingAppEntity>(object : EntityInsertAdapter<TypingAppEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `typing_apps` (`packageName`,`label`,`category`,`lastUsedAt`,`updatedAt`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TypingAppEntity) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.label)
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCategory)
        }
        statement.bindLong(4, entity.lastUsedAt)
        statement.bindLong(5, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<TypingAppEntity>() {
      protected override fun createQuery(): String = "UPDATE `typing_apps` SET `packageName` = ?,`label` = ?,`category` = ?,`lastUsedAt` = ?,`updatedAt` = ? WHERE `packageName` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TypingAppEntity) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.label)
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCategory)
        }
        statement.bindLong(4, entity.lastUsedAt)
        statement.bindLong(5, entity.updatedAt)
        statement.bindText(6, entity.packageName)
      }
    })
  }

  public override suspend fun upsert(entity: TypingAppEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTypingAppEntity.upsert(_connection, entity)
  }

  public override fun observeAll(): Flow<List<TypingAppEntity>> {
    val _sql: String = "SELECT * FROM typing_apps ORDER BY label ASC"
    return createFlow(__db, false, arrayOf("typing_apps")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLastUsedAt: Int = getColumnIndexOrThrow(_stmt, "lastUsedAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<TypingAppEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TypingAppEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = TypingAppEntity(_tmpPackageName,_tmpLabel,_tmpCategory,_tmpLastUsedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun get(pkg: String): TypingAppEntity? {
    val _sql: String = "SELECT * FROM typing_apps WHERE packageName = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pkg)
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLastUsedAt: Int = getColumnIndexOrThrow(_stmt, "lastUsedAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: TypingAppEntity?
        if (_stmt.step()) {
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = TypingAppEntity(_tmpPackageName,_tmpLabel,_tmpCategory,_tmpLastUsedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun changedSince(since: Long): List<TypingAppEntity> {
    val _sql: String = "SELECT * FROM typing_apps WHERE updatedAt > ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, since)
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLastUsedAt: Int = getColumnIndexOrThrow(_stmt, "lastUsedAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<TypingAppEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TypingAppEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = TypingAppEntity(_tmpPackageName,_tmpLabel,_tmpCategory,_tmpLastUsedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
