/*
 * Moves the schema from version 4 to 5 by adding change-tracking columns. dictionary and snippets
 * gain updatedAt and deleted, while typing_apps gains only updatedAt.
 */
package ir.torvoro.fair.data.db

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

internal class FairDatabase_AutoMigration_4_5_Impl : Migration {
    constructor() : super(4, 5)

    override fun migrate(connection: SQLiteConnection) {
        // The 0 defaults mark old rows as never updated and not deleted. A query such as updatedAt
        // > since, with since = 0, skips them.
        connection.execSQL("ALTER TABLE `dictionary` ADD COLUMN `updatedAt` INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE `dictionary` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE `snippets` ADD COLUMN `updatedAt` INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE `snippets` ADD COLUMN `deleted` INTEGER NOT NULL DEFAULT 0")
        connection.execSQL("ALTER TABLE `typing_apps` ADD COLUMN `updatedAt` INTEGER NOT NULL DEFAULT 0")
    }
}
