package ir.torvoro.fair.data.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class FairDatabase_AutoMigration_5_6_Impl : Migration {
    constructor() : super(5, 6)

    override fun migrate(connection: SQLiteConnection) {
        // Ids of work another device has in hand, written by pull.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `foreign_work` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))")
    }
}
