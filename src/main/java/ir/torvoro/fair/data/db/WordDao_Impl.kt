package ir.torvoro.fair.data.db

import androidx.room.RoomDatabase
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/** The personal dictionary, in the `dictionary` table. */
public class WordDao_Impl(__db: RoomDatabase) : WordDao {
  private val rows = TextPairTable<WordEntity>(__db, "dictionary", "term", "replacement",
    { listOf(it.id, it.term, it.replacement, it.createdAt, it.updatedAt, it.deleted) }, ::WordEntity)

  public override suspend fun upsert(w: WordEntity) = rows.upsert(w)

  // Soft-deleted words are included, as in the interface.
  public override fun observeAll(): Flow<List<WordEntity>> = rows.observe("", "updatedAt DESC")

  public override suspend fun all(): List<WordEntity> = rows.select("")

  public override suspend fun get(id: String): WordEntity? = rows.select("WHERE id = ?", id).firstOrNull()

  public override suspend fun delete(id: String, now: Long) = rows.delete(id, now)

  public override suspend fun changedSince(since: Long): List<WordEntity> = rows.select("WHERE updatedAt > ?", since)

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
