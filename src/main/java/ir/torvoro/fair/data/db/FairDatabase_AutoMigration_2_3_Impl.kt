/*
 * Moves the schema from version 2 to 3 by creating the expenses table and its spentAt index. No
 * existing table changes.
 */
package ir.torvoro.fair.data.db

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FairDatabase_AutoMigration_2_3_Impl : Migration {
    constructor() : super(2, 3)

    override fun migrate(connection: SQLiteConnection) {
        // IF NOT EXISTS lets a repeated run pass without error. Only audioPath, error and eventId
        // accept null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`id` TEXT NOT NULL, `amount` REAL NOT NULL, `currency` TEXT NOT NULL, `category` TEXT NOT NULL, `note` TEXT NOT NULL, `payment` TEXT NOT NULL, `spentAt` INTEGER NOT NULL, `transcript` TEXT NOT NULL, `audioPath` TEXT, `status` TEXT NOT NULL, `error` TEXT, `eventId` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Speeds queries that filter or sort expenses by spentAt.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_spentAt` ON `expenses` (`spentAt`)")
    }
}
