/*
 * Upgrades schema version 3 to 4 by adding only the phrases table; IF NOT EXISTS keeps it from
 * failing where that table already exists.
 */
package ir.torvoro.fair.data.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class FairDatabase_AutoMigration_3_4_Impl : Migration {
    constructor() : super(3, 4)

    override fun migrate(connection: SQLiteConnection) {
        // The user's own phrasebook entries.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `phrases` (`id` TEXT NOT NULL, `category` TEXT NOT NULL, `fa` TEXT NOT NULL, `zh` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    }
}
