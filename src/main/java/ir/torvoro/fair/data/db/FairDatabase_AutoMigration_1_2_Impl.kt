/*
 * Moves the schema from version 1 to 2 by adding a code column to booths and a qrCodes column to
 * assets.
 */
package ir.torvoro.fair.data.db

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FairDatabase_AutoMigration_1_2_Impl : Migration {
    constructor() : super(1, 2)

    override fun migrate(connection: SQLiteConnection) {
        // NOT NULL needs a default, so existing rows get an empty string.
        connection.execSQL("ALTER TABLE `booths` ADD COLUMN `code` TEXT NOT NULL DEFAULT ''")
        connection.execSQL("ALTER TABLE `assets` ADD COLUMN `qrCodes` TEXT NOT NULL DEFAULT ''")
    }
}
