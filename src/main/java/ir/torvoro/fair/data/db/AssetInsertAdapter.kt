/*
 * Binds 26 columns of an AssetEntity into an INSERT on the assets table. createQuery supplies the
 * SQL and bind fills its placeholders, so the column list and the bind indexes must change
 * together. Non-null strings use bindText, nullable ones switch between bindNull and bindText, and
 * the numbers and the boolean go through bindLong.
 */
package ir.torvoro.fair.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Binds one AssetEntity to the INSERT below. Placeholder indexes are 1-based and follow the column
 * list order exactly.
 */
internal class AssetInsertAdapter : EntityInsertAdapter<AssetEntity>() {
  /**
   * This is a plain INSERT with no conflict clause, so SQLite's default constraint handling
   * applies to a row whose key already exists; its 26 placeholders match 26 columns.
   */
  protected override fun createQuery(): String = "INSERT INTO `assets` (`id`,`eventId`,`boothId`,`kind`,`mime`,`path`,`thumbPath`,`sizeBytes`,`durationMs`,`pageCount`,`qrCodes`,`capturedAt`,`finishedAt`,`caption`,`aiStatus`,`aiJobId`,`aiServer`,`aiResult`,`aiError`,`syncState`,`remoteKey`,`uploadId`,`uploadedParts`,`createdAt`,`updatedAt`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: AssetEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.eventId)
    // Each nullable field is read once into a local, so the null check and the bind see the same
    // value; null binds SQL NULL, not an empty string.
    val _tmpBoothId: String? = entity.boothId
    if (_tmpBoothId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpBoothId)
    }
    statement.bindText(4, entity.kind)
    statement.bindText(5, entity.mime)
    statement.bindText(6, entity.path)
    val _tmpThumbPath: String? = entity.thumbPath
    if (_tmpThumbPath == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpThumbPath)
    }
    statement.bindLong(8, entity.sizeBytes)
    statement.bindLong(9, entity.durationMs)
    // pageCount is an Int, widened to the 64-bit value that bindLong takes.
    statement.bindLong(10, entity.pageCount.toLong())
    statement.bindText(11, entity.qrCodes)
    statement.bindLong(12, entity.capturedAt)
    statement.bindLong(13, entity.finishedAt)
    statement.bindText(14, entity.caption)
    statement.bindText(15, entity.aiStatus)
    val _tmpAiJobId: String? = entity.aiJobId
    if (_tmpAiJobId == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpAiJobId)
    }
    val _tmpAiServer: String? = entity.aiServer
    if (_tmpAiServer == null) {
      statement.bindNull(17)
    } else {
      statement.bindText(17, _tmpAiServer)
    }
    val _tmpAiResult: String? = entity.aiResult
    if (_tmpAiResult == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, _tmpAiResult)
    }
    val _tmpAiError: String? = entity.aiError
    if (_tmpAiError == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmpAiError)
    }
    // syncState is bound as non-null text; the DAO queries treat 'done' and 'none' as not pending.
    statement.bindText(20, entity.syncState)
    val _tmpRemoteKey: String? = entity.remoteKey
    if (_tmpRemoteKey == null) {
      statement.bindNull(21)
    } else {
      statement.bindText(21, _tmpRemoteKey)
    }
    val _tmpUploadId: String? = entity.uploadId
    if (_tmpUploadId == null) {
      statement.bindNull(22)
    } else {
      statement.bindText(22, _tmpUploadId)
    }
    val _tmpUploadedParts: String? = entity.uploadedParts
    if (_tmpUploadedParts == null) {
      statement.bindNull(23)
    } else {
      statement.bindText(23, _tmpUploadedParts)
    }
    statement.bindLong(24, entity.createdAt)
    statement.bindLong(25, entity.updatedAt)
    // SQLite has no boolean type, so deleted is stored as 1 or 0, which is what the deleted = 0
    // filters in AssetDao compare against.
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(26, _tmp.toLong())
  }
}
