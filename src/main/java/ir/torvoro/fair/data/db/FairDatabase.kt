/*
 * Declares the Room database at schema version 6 over eleven entity tables, with eleven DAO
 * accessors and a factory that opens the file on disk. Older installs reach version 6 through a
 * chain of automatic migrations that each move one version, so a version-1 file runs all five in
 * order. The exported schema lets these automatic steps be derived.
 */
package ir.torvoro.fair.data.db

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Raising version needs a matching migration entry, or opening an older file fails.
 */
@Database(
    entities = [
        EventEntity::class,
        BoothEntity::class,
        TurnEntity::class,
        AssetEntity::class,
        WordEntity::class,
        ContactEntity::class,
        TypingAppEntity::class,
        SnippetEntity::class,
        ForeignWorkEntity::class,
        ExpenseEntity::class,
        PhraseEntity::class,
    ],
    version = 6,
    autoMigrations = [
        AutoMigration(from = 1, to = 2),               // add booths.code + assets.qrCodes
        AutoMigration(from = 2, to = 3),               // add expenses table
        AutoMigration(from = 3, to = 4),
        AutoMigration(from = 4, to = 5),               // updatedAt/deleted on dictionary, snippets, typing_apps
        AutoMigration(from = 5, to = 6),
    ],
    exportSchema = true,
)
abstract class FairDatabase : RoomDatabase() {
    abstract fun events(): EventDao
    abstract fun booths(): BoothDao
    abstract fun turns(): TurnDao
    abstract fun assets(): AssetDao
    abstract fun words(): WordDao
    abstract fun contacts(): ContactDao
    abstract fun typingApps(): TypingAppDao
    abstract fun snippets(): SnippetDao
    abstract fun foreignWork(): ForeignWorkDao
    abstract fun expenses(): ExpenseDao
    abstract fun phrases(): PhraseDao

    companion object {
        /**
         * Changing this name makes open() create a new empty database instead of reading the
         * existing one.
         */
        const val NAME = "fair.db"

        /**
         * Each call builds a separate instance. No destructive fallback is set, so a missing
         * migration path throws instead of wiping data.
         */
        fun open(context: Context): FairDatabase =
            Room.databaseBuilder(context, FairDatabase::class.java, NAME).build()
    }
}
