/*
 * Writes all 23 columns of a BoothEntity over the booths row with the same id. It uses the insert
 * adapter's column order plus a 24th placeholder for the WHERE clause. Because every column is
 * rewritten, values set by BoothDao's point updates, such as metaSyncedAt or remoteFolder, are
 * replaced by whatever the entity holds.
 */
package ir.torvoro.fair.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class BoothUpdateAdapter : EntityDeleteOrUpdateAdapter<BoothEntity>() {
  /**
   * id is bound at 1 and 24 to the same value, so the key is rewritten to itself; with no matching
   * row, nothing changes.
   */
  protected override fun createQuery(): String = "UPDATE `booths` SET `id` = ?,`eventId` = ?,`code` = ?,`boothNo` = ?,`hall` = ?,`companyZh` = ?,`companyEn` = ?,`companyFa` = ?,`products` = ?,`website` = ?,`address` = ?,`city` = ?,`rating` = ?,`status` = ?,`tags` = ?,`notes` = ?,`aiSummaryFa` = ?,`visitedAt` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`remoteFolder` = ?,`metaSyncedAt` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: BoothEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.eventId)
    statement.bindText(3, entity.code)
    statement.bindText(4, entity.boothNo)
    statement.bindText(5, entity.hall)
    statement.bindText(6, entity.companyZh)
    statement.bindText(7, entity.companyEn)
    statement.bindText(8, entity.companyFa)
    statement.bindText(9, entity.products)
    statement.bindText(10, entity.website)
    statement.bindText(11, entity.address)
    statement.bindText(12, entity.city)
    statement.bindLong(13, entity.rating.toLong())
    statement.bindText(14, entity.status)
    statement.bindText(15, entity.tags)
    statement.bindText(16, entity.notes)
    statement.bindText(17, entity.aiSummaryFa)
    statement.bindLong(18, entity.visitedAt)
    statement.bindLong(19, entity.createdAt)
    statement.bindLong(20, entity.updatedAt)
    // Stored as 1 or 0, as the deleted = 0 filters expect.
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(21, _tmp.toLong())
    val _tmpRemoteFolder: String? = entity.remoteFolder
    if (_tmpRemoteFolder == null) {
      statement.bindNull(22)
    } else {
      statement.bindText(22, _tmpRemoteFolder)
    }
    statement.bindLong(23, entity.metaSyncedAt)
    // Placeholder 24 is the WHERE id.
    statement.bindText(24, entity.id)
  }
}
