package ir.torvoro.fair.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FairDatabase_Impl : FairDatabase() {
  private val _eventDao: Lazy<EventDao> = lazy {
    EventDao_Impl(this)
  }

  private val _boothDao: Lazy<BoothDao> = lazy {
    BoothDao_Impl(this)
  }

  private val _contactDao: Lazy<ContactDao> = lazy {
    ContactDao_Impl(this)
  }

  private val _assetDao: Lazy<AssetDao> = lazy {
    AssetDao_Impl(this)
  }

  private val _turnDao: Lazy<TurnDao> = lazy {
    TurnDao_Impl(this)
  }

  private val _phraseDao: Lazy<PhraseDao> = lazy {
    PhraseDao_Impl(this)
  }

  private val _expenseDao: Lazy<ExpenseDao> = lazy {
    ExpenseDao_Impl(this)
  }

  private val _wordDao: Lazy<WordDao> = lazy {
    WordDao_Impl(this)
  }

  private val _snippetDao: Lazy<SnippetDao> = lazy {
    SnippetDao_Impl(this)
  }

  private val _typingAppDao: Lazy<TypingAppDao> = lazy {
    TypingAppDao_Impl(this)
  }

  private val _foreignWorkDao: Lazy<ForeignWorkDao> = lazy {
    ForeignWorkDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6, "d3f064f946f3358a39831155d10c5d18", "114046e335f73cf0921083235b45461f") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `city` TEXT NOT NULL, `startDate` TEXT NOT NULL, `endDate` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `booths` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `code` TEXT NOT NULL DEFAULT '', `boothNo` TEXT NOT NULL, `hall` TEXT NOT NULL, `companyZh` TEXT NOT NULL, `companyEn` TEXT NOT NULL, `companyFa` TEXT NOT NULL, `products` TEXT NOT NULL, `website` TEXT NOT NULL, `address` TEXT NOT NULL, `city` TEXT NOT NULL, `rating` INTEGER NOT NULL, `status` TEXT NOT NULL, `tags` TEXT NOT NULL, `notes` TEXT NOT NULL, `aiSummaryFa` TEXT NOT NULL, `visitedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `remoteFolder` TEXT, `metaSyncedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_booths_eventId` ON `booths` (`eventId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_booths_visitedAt` ON `booths` (`visitedAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`id` TEXT NOT NULL, `boothId` TEXT NOT NULL, `name` TEXT NOT NULL, `nameLatin` TEXT NOT NULL, `title` TEXT NOT NULL, `phone` TEXT NOT NULL, `mobile` TEXT NOT NULL, `email` TEXT NOT NULL, `wechat` TEXT NOT NULL, `whatsapp` TEXT NOT NULL, `source` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_contacts_boothId` ON `contacts` (`boothId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `assets` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `boothId` TEXT, `kind` TEXT NOT NULL, `mime` TEXT NOT NULL, `path` TEXT NOT NULL, `thumbPath` TEXT, `sizeBytes` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `pageCount` INTEGER NOT NULL, `qrCodes` TEXT NOT NULL DEFAULT '', `capturedAt` INTEGER NOT NULL, `finishedAt` INTEGER NOT NULL, `caption` TEXT NOT NULL, `aiStatus` TEXT NOT NULL, `aiJobId` TEXT, `aiServer` TEXT, `aiResult` TEXT, `aiError` TEXT, `syncState` TEXT NOT NULL, `remoteKey` TEXT, `uploadId` TEXT, `uploadedParts` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_assets_boothId` ON `assets` (`boothId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_assets_aiStatus` ON `assets` (`aiStatus`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_assets_syncState` ON `assets` (`syncState`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `turns` (`id` TEXT NOT NULL, `assetId` TEXT NOT NULL, `boothId` TEXT, `seq` INTEGER NOT NULL, `speaker` TEXT NOT NULL, `startMs` INTEGER NOT NULL, `endMs` INTEGER NOT NULL, `sourceLang` TEXT NOT NULL, `targetLang` TEXT NOT NULL, `audioPath` TEXT, `transcript` TEXT NOT NULL, `translation` TEXT NOT NULL, `status` TEXT NOT NULL, `error` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_turns_assetId` ON `turns` (`assetId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_turns_status` ON `turns` (`status`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `phrases` (`id` TEXT NOT NULL, `category` TEXT NOT NULL, `fa` TEXT NOT NULL, `zh` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`id` TEXT NOT NULL, `amount` REAL NOT NULL, `currency` TEXT NOT NULL, `category` TEXT NOT NULL, `note` TEXT NOT NULL, `payment` TEXT NOT NULL, `spentAt` INTEGER NOT NULL, `transcript` TEXT NOT NULL, `audioPath` TEXT, `status` TEXT NOT NULL, `error` TEXT, `eventId` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_spentAt` ON `expenses` (`spentAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dictionary` (`id` TEXT NOT NULL, `term` TEXT NOT NULL, `replacement` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `snippets` (`id` TEXT NOT NULL, `cue` TEXT NOT NULL, `text` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `typing_apps` (`packageName` TEXT NOT NULL, `label` TEXT NOT NULL, `category` TEXT, `lastUsedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`packageName`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `foreign_work` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd3f064f946f3358a39831155d10c5d18')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `events`")
        connection.execSQL("DROP TABLE IF EXISTS `booths`")
        connection.execSQL("DROP TABLE IF EXISTS `contacts`")
        connection.execSQL("DROP TABLE IF EXISTS `assets`")
        connection.execSQL("DROP TABLE IF EXISTS `turns`")
        connection.execSQL("DROP TABLE IF EXISTS `phrases`")
        connection.execSQL("DROP TABLE IF EXISTS `expenses`")
        connection.execSQL("DROP TABLE IF EXISTS `dictionary`")
        connection.execSQL("DROP TABLE IF EXISTS `snippets`")
        connection.execSQL("DROP TABLE IF EXISTS `typing_apps`")
        connection.execSQL("DROP TABLE IF EXISTS `foreign_work`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEvents.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("city", TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("startDate", TableInfo.Column("startDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("endDate", TableInfo.Column("endDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEvents.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEvents: TableInfo = TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents)
        val _existingEvents: TableInfo = TableInfo.read(connection, "events")
        if (!_infoEvents.equals(_existingEvents)) {
          return ValidationResult(false, """
              |events(ir.torvoro.fair.data.db.EventEntity).
              | Expected:
              |""".trimMargin() + _infoEvents + """
              |
              | Found:
              |""".trimMargin() + _existingEvents)
        }
        val _columnsBooths: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBooths.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("eventId", TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("code", TableInfo.Column("code", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("boothNo", TableInfo.Column("boothNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("hall", TableInfo.Column("hall", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("companyZh", TableInfo.Column("companyZh", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("companyEn", TableInfo.Column("companyEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("companyFa", TableInfo.Column("companyFa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("products", TableInfo.Column("products", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("website", TableInfo.Column("website", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("city", TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("rating", TableInfo.Column("rating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("tags", TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("aiSummaryFa", TableInfo.Column("aiSummaryFa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("visitedAt", TableInfo.Column("visitedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("remoteFolder", TableInfo.Column("remoteFolder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBooths.put("metaSyncedAt", TableInfo.Column("metaSyncedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBooths: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBooths: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBooths.add(TableInfo.Index("index_booths_eventId", false, listOf("eventId"), listOf("ASC")))
        _indicesBooths.add(TableInfo.Index("index_booths_visitedAt", false, listOf("visitedAt"), listOf("ASC")))
        val _infoBooths: TableInfo = TableInfo("booths", _columnsBooths, _foreignKeysBooths, _indicesBooths)
        val _existingBooths: TableInfo = TableInfo.read(connection, "booths")
        if (!_infoBooths.equals(_existingBooths)) {
          return ValidationResult(false, """
              |booths(ir.torvoro.fair.data.db.BoothEntity).
              | Expected:
              |""".trimMargin() + _infoBooths + """
              |
              | Found:
              |""".trimMargin() + _existingBooths)
        }
        val _columnsContacts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsContacts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("boothId", TableInfo.Column("boothId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("nameLatin", TableInfo.Column("nameLatin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("mobile", TableInfo.Column("mobile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("wechat", TableInfo.Column("wechat", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("whatsapp", TableInfo.Column("whatsapp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("source", TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContacts.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysContacts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContacts: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesContacts.add(TableInfo.Index("index_contacts_boothId", false, listOf("boothId"), listOf("ASC")))
        val _infoContacts: TableInfo = TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts)
        val _existingContacts: TableInfo = TableInfo.read(connection, "contacts")
        if (!_infoContacts.equals(_existingContacts)) {
          return ValidationResult(false, """
              |contacts(ir.torvoro.fair.data.db.ContactEntity).
              | Expected:
              |""".trimMargin() + _infoContacts + """
              |
              | Found:
              |""".trimMargin() + _existingContacts)
        }
        val _columnsAssets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAssets.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("eventId", TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("boothId", TableInfo.Column("boothId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("mime", TableInfo.Column("mime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("path", TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("thumbPath", TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("pageCount", TableInfo.Column("pageCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("qrCodes", TableInfo.Column("qrCodes", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("capturedAt", TableInfo.Column("capturedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("finishedAt", TableInfo.Column("finishedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("caption", TableInfo.Column("caption", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("aiStatus", TableInfo.Column("aiStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("aiJobId", TableInfo.Column("aiJobId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("aiServer", TableInfo.Column("aiServer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("aiResult", TableInfo.Column("aiResult", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("aiError", TableInfo.Column("aiError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("remoteKey", TableInfo.Column("remoteKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("uploadId", TableInfo.Column("uploadId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("uploadedParts", TableInfo.Column("uploadedParts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAssets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAssets: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAssets.add(TableInfo.Index("index_assets_boothId", false, listOf("boothId"), listOf("ASC")))
        _indicesAssets.add(TableInfo.Index("index_assets_aiStatus", false, listOf("aiStatus"), listOf("ASC")))
        _indicesAssets.add(TableInfo.Index("index_assets_syncState", false, listOf("syncState"), listOf("ASC")))
        val _infoAssets: TableInfo = TableInfo("assets", _columnsAssets, _foreignKeysAssets, _indicesAssets)
        val _existingAssets: TableInfo = TableInfo.read(connection, "assets")
        if (!_infoAssets.equals(_existingAssets)) {
          return ValidationResult(false, """
              |assets(ir.torvoro.fair.data.db.AssetEntity).
              | Expected:
              |""".trimMargin() + _infoAssets + """
              |
              | Found:
              |""".trimMargin() + _existingAssets)
        }
        val _columnsTurns: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTurns.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("assetId", TableInfo.Column("assetId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("boothId", TableInfo.Column("boothId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("seq", TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("speaker", TableInfo.Column("speaker", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("startMs", TableInfo.Column("startMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("endMs", TableInfo.Column("endMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("sourceLang", TableInfo.Column("sourceLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("targetLang", TableInfo.Column("targetLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("audioPath", TableInfo.Column("audioPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("transcript", TableInfo.Column("transcript", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("translation", TableInfo.Column("translation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("error", TableInfo.Column("error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTurns.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTurns: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTurns: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTurns.add(TableInfo.Index("index_turns_assetId", false, listOf("assetId"), listOf("ASC")))
        _indicesTurns.add(TableInfo.Index("index_turns_status", false, listOf("status"), listOf("ASC")))
        val _infoTurns: TableInfo = TableInfo("turns", _columnsTurns, _foreignKeysTurns, _indicesTurns)
        val _existingTurns: TableInfo = TableInfo.read(connection, "turns")
        if (!_infoTurns.equals(_existingTurns)) {
          return ValidationResult(false, """
              |turns(ir.torvoro.fair.data.db.TurnEntity).
              | Expected:
              |""".trimMargin() + _infoTurns + """
              |
              | Found:
              |""".trimMargin() + _existingTurns)
        }
        val _columnsPhrases: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPhrases.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrases.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrases.put("fa", TableInfo.Column("fa", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrases.put("zh", TableInfo.Column("zh", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrases.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhrases: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPhrases: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPhrases: TableInfo = TableInfo("phrases", _columnsPhrases, _foreignKeysPhrases, _indicesPhrases)
        val _existingPhrases: TableInfo = TableInfo.read(connection, "phrases")
        if (!_infoPhrases.equals(_existingPhrases)) {
          return ValidationResult(false, """
              |phrases(ir.torvoro.fair.data.db.PhraseEntity).
              | Expected:
              |""".trimMargin() + _infoPhrases + """
              |
              | Found:
              |""".trimMargin() + _existingPhrases)
        }
        val _columnsExpenses: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExpenses.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("payment", TableInfo.Column("payment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("spentAt", TableInfo.Column("spentAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("transcript", TableInfo.Column("transcript", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("audioPath", TableInfo.Column("audioPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("error", TableInfo.Column("error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("eventId", TableInfo.Column("eventId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExpenses: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesExpenses: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesExpenses.add(TableInfo.Index("index_expenses_spentAt", false, listOf("spentAt"), listOf("ASC")))
        val _infoExpenses: TableInfo = TableInfo("expenses", _columnsExpenses, _foreignKeysExpenses, _indicesExpenses)
        val _existingExpenses: TableInfo = TableInfo.read(connection, "expenses")
        if (!_infoExpenses.equals(_existingExpenses)) {
          return ValidationResult(false, """
              |expenses(ir.torvoro.fair.data.db.ExpenseEntity).
              | Expected:
              |""".trimMargin() + _infoExpenses + """
              |
              | Found:
              |""".trimMargin() + _existingExpenses)
        }
        val _columnsDictionary: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDictionary.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("term", TableInfo.Column("term", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("replacement", TableInfo.Column("replacement", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsDictionary.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDictionary: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDictionary: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDictionary: TableInfo = TableInfo("dictionary", _columnsDictionary, _foreignKeysDictionary, _indicesDictionary)
        val _existingDictionary: TableInfo = TableInfo.read(connection, "dictionary")
        if (!_infoDictionary.equals(_existingDictionary)) {
          return ValidationResult(false, """
              |dictionary(ir.torvoro.fair.data.db.WordEntity).
              | Expected:
              |""".trimMargin() + _infoDictionary + """
              |
              | Found:
              |""".trimMargin() + _existingDictionary)
        }
        val _columnsSnippets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSnippets.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("cue", TableInfo.Column("cue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsSnippets.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSnippets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSnippets: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSnippets: TableInfo = TableInfo("snippets", _columnsSnippets, _foreignKeysSnippets, _indicesSnippets)
        val _existingSnippets: TableInfo = TableInfo.read(connection, "snippets")
        if (!_infoSnippets.equals(_existingSnippets)) {
          return ValidationResult(false, """
              |snippets(ir.torvoro.fair.data.db.SnippetEntity).
              | Expected:
              |""".trimMargin() + _infoSnippets + """
              |
              | Found:
              |""".trimMargin() + _existingSnippets)
        }
        val _columnsTypingApps: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTypingApps.put("packageName", TableInfo.Column("packageName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTypingApps.put("label", TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTypingApps.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTypingApps.put("lastUsedAt", TableInfo.Column("lastUsedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTypingApps.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTypingApps: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTypingApps: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTypingApps: TableInfo = TableInfo("typing_apps", _columnsTypingApps, _foreignKeysTypingApps, _indicesTypingApps)
        val _existingTypingApps: TableInfo = TableInfo.read(connection, "typing_apps")
        if (!_infoTypingApps.equals(_existingTypingApps)) {
          return ValidationResult(false, """
              |typing_apps(ir.torvoro.fair.data.db.TypingAppEntity).
              | Expected:
              |""".trimMargin() + _infoTypingApps + """
              |
              | Found:
              |""".trimMargin() + _existingTypingApps)
        }
        val _columnsForeignWork: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsForeignWork.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysForeignWork: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesForeignWork: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoForeignWork: TableInfo = TableInfo("foreign_work", _columnsForeignWork, _foreignKeysForeignWork, _indicesForeignWork)
        val _existingForeignWork: TableInfo = TableInfo.read(connection, "foreign_work")
        if (!_infoForeignWork.equals(_existingForeignWork)) {
          return ValidationResult(false, """
              |foreign_work(ir.torvoro.fair.data.db.ForeignWorkEntity).
              | Expected:
              |""".trimMargin() + _infoForeignWork + """
              |
              | Found:
              |""".trimMargin() + _existingForeignWork)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "events", "booths", "contacts", "assets", "turns", "phrases", "expenses", "dictionary", "snippets", "typing_apps", "foreign_work")
  }

  public override fun clearAllTables() {
    super.performClear(false, "events", "booths", "contacts", "assets", "turns", "phrases", "expenses", "dictionary", "snippets", "typing_apps", "foreign_work")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(EventDao::class, EventDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BoothDao::class, BoothDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContactDao::class, ContactDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AssetDao::class, AssetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TurnDao::class, TurnDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PhraseDao::class, PhraseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExpenseDao::class, ExpenseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WordDao::class, WordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SnippetDao::class, SnippetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TypingAppDao::class, TypingAppDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ForeignWorkDao::class, ForeignWorkDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(FairDatabase_AutoMigration_1_2_Impl())
    _autoMigrations.add(FairDatabase_AutoMigration_2_3_Impl())
    _autoMigrations.add(FairDatabase_AutoMigration_3_4_Impl())
    _autoMigrations.add(FairDatabase_AutoMigration_4_5_Impl())
    _autoMigrations.add(FairDatabase_AutoMigration_5_6_Impl())
    return _autoMigrations
  }

  public override fun events(): EventDao = _eventDao.value

  public override fun booths(): BoothDao = _boothDao.value

  public override fun contacts(): ContactDao = _contactDao.value

  public override fun assets(): AssetDao = _assetDao.value

  public override fun turns(): TurnDao = _turnDao.value

  public override fun phrases(): PhraseDao = _phraseDao.value

  public override fun expenses(): ExpenseDao = _expenseDao.value

  public override fun words(): WordDao = _wordDao.value

  public override fun snippets(): SnippetDao = _snippetDao.value

  public override fun typingApps(): TypingAppDao = _typingAppDao.value

  public override fun foreignWork(): ForeignWorkDao = _foreignWorkDao.value
}
