package ir.torvoro.fair.data.db

import androidx.room.RoomDatabase
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/** Snippets (spoken cue → text), in the `snippets` table. */
public class SnippetDao_Impl(__db: RoomDatabase) : SnippetDao {
  private val rows = TextPairTable<SnippetEntity>(__db, "snippets", "cue", "text",
    { listOf(it.id, it.cue, it.text, it.createdAt, it.updatedAt, it.deleted) }, ::SnippetEntity)

  public override suspend fun upsert(s: SnippetEntity) = rows.upsert(s)

  // The table keeps no use count, so live snippets are listed by cue from A to Z.
  public override fun observeAll(): Flow<List<SnippetEntity>> = rows.observe("WHERE deleted = 0", "cue ASC")

  public override suspend fun all(): List<SnippetEntity> = rows.select("")

  public override suspend fun changedSince(since: Long): List<SnippetEntity> = rows.select("WHERE updatedAt > ?", since)

  public override suspend fun get(id: String): SnippetEntity? = rows.select("WHERE id = ?", id).firstOrNull()

  public override suspend fun delete(id: String, now: Long) = rows.delete(id, now)

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
