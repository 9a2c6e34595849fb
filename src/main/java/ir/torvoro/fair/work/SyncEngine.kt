/*
 * Uploads the app's local fair data to an S3-compatible bucket, after first pushing records
 * through RecordPush. If the S3 settings are incomplete, it stops there. Otherwise it handles four
 * stages in turn with one S3Client and a running byte count for progress: pending media files,
 * changed booths, a CSV per affected event, and a database snapshot. Multipart upload state is
 * written back to each asset row as the upload runs, so a later run can resume it. Companion
 * helpers build folder names from slugs plus short ids.
 */
package ir.torvoro.fair.work

import android.content.Context
import android.os.Build
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.EventEntity
import ir.torvoro.fair.data.db.FairDatabase
import ir.torvoro.fair.data.db.SyncState
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.HttpProvider
import ir.torvoro.fair.net.S3Client
import ir.torvoro.fair.util.Dates
import ir.torvoro.fair.util.Ids
import java.io.File
import java.io.IOException
import kotlinx.serialization.json.Json

class SyncEngine(
    private val context: Context,
    private val db: FairDatabase,
    private val repo: Repository,
    private val settings: SettingsStore,
    private val http: HttpProvider,
    private val push: RecordPush,
) {
    /**
     * encodeDefaults writes fields that hold default values, and explicitNulls = false leaves null
     * properties out of booth.json.
     */
    private val json = Json { encodeDefaults = true; explicitNulls = false }

    /**
     * One archive run: the records go to the relay, then every finished file not yet in the
     * bucket (a multipart upload resumes where it stopped), then each changed booth's folder gets
     * its JSON export and its fair the booth list as CSV, and last a snapshot of the database. A
     * file that fails is marked failed and the run goes on.
     */
    suspend fun run(onProgress: suspend (SyncProgress) -> Unit): SyncReport {
        val pushed = push.run()
        val cfg = settings.current().s3
        // The push result is still reported, and no asset or booth rows are touched.
        if (!cfg.isComplete) return SyncReport(0, 0, 0, 0, emptyList(), pushed = pushed)
        val s3 = S3Client(http.client(), cfg)
        // Unfinished assets and assets whose file is missing stay pending for a later run.
        val todo = db.assets().pendingSync().filter { it.finishedAt > 0 && repo.files.resolve(it.path).exists() }
        // The total is fixed before uploading, and sent grows only on success, so a failed file
        // leaves sent below bytesTotal.
        val bytesTotal = todo.sumOf { repo.files.resolve(it.path).length() }
        var sent = 0L
        var uploaded = 0
        val errors = mutableListOf<String>()
        for ((i, a) in todo.withIndex()) {
            onProgress(SyncProgress("media", i, todo.size, sent, bytesTotal, a.id))
            val file = repo.files.resolve(a.path)
            try {
                // A stored key is reused so a resumed upload keeps writing to the same object;
                // otherwise the key is built from the booth (may be null) and the event.
                val key = a.remoteKey ?: remoteKey(cfg.prefix, a, a.boothId?.let { db.booths().get(it) }, db.events().get(a.eventId))
                // Pairs the stored upload id with the parts already sent, in the format written by
                // onPart below.
                val resume = a.uploadId?.let { id -> id to parts(a.uploadedParts) }
                // onStart saves the new upload id with an empty parts list; onPart rewrites the
                // full "number:etag" list after each part, so an interruption mid-file keeps
                // enough state to resume.
                s3.upload(key, file, a.mime, resume,
                    onStart = { id -> db.assets().updateUpload(a.id, key, id, "") },
                    onPart = { id, parts -> db.assets().updateUpload(a.id, key, id, parts.joinToString(",") { "${it.number}:${it.etag}" }) })
                db.assets().updateSync(a.id, SyncState.SYNCED, key)
                uploaded++
                sent += file.length()
            } catch (e: IOException) {
                // Only IOException is caught; any other exception leaves run and ends it.
                errors += "${a.id}: ${e.message}"
                db.assets().setSyncState(a.id, SyncState.FAILED)
            }
        }

        val booths = db.booths().changedSinceSync().filter { !it.deleted }
        for ((i, b) in booths.withIndex()) {
            onProgress(SyncProgress("booths", i, booths.size, sent, bytesTotal, b.id))
            val e = db.events().get(b.eventId)
            // The folder name is stored on first export (see setRemoteFolder below), so later
            // edits to code or company name do not move the booth's folder.
            val folder = b.remoteFolder ?: boothFolder(b)
            // AI results that are not valid JSON become null instead of failing the export.
            val export = BoothExport(
                System.currentTimeMillis(), settings.current().deviceId, e, b, db.contacts().forBooth(b.id),
                db.assets().forBooth(b.id).map { AssetExport(it, it.aiResult?.let { r -> runCatching { json.parseToJsonElement(r) }.getOrNull() }) },
                db.turns().forBooth(b.id),
            )
            // There is no try here, so a failing put ends the run before the remaining booths,
            // CSVs and snapshot.
            s3.putBytes("${cfg.prefix}${eventFolder(e)}/$folder/booth.json",
                json.encodeToString(BoothExport.serializer(), export).toByteArray(Charsets.UTF_8), "application/json")
            if (b.remoteFolder == null) db.booths().setRemoteFolder(b.id, folder)
            db.booths().markMetaSynced(b.id, System.currentTimeMillis())
        }
        // One CSV per distinct event among the changed booths, rebuilt from all of that event's
        // booths; ids that no longer resolve to an event are skipped.
        for (e in booths.map { it.eventId }.distinct().mapNotNull { db.events().get(it) }) {
            s3.putBytes("${cfg.prefix}${eventFolder(e)}/booths.csv", boothsCsv(e), "text/csv")
        }

        onProgress(SyncProgress("snapshot", todo.size, todo.size, sent, bytesTotal))
        val snap = snapshot()
        try {
            s3.putFile("${cfg.prefix}backup/${FairDatabase.NAME}", snap, "application/x-sqlite3")
        } finally {
            // The temporary copy is removed even when the upload throws.
            snap.delete()
        }
        // The error count is passed as both the failure total and mediaFailed.
        return SyncReport(uploaded, sent, booths.size, errors.size, errors, pushed = pushed, mediaFailed = errors.size)
    }

    /** Parts stored as "number:etag,…" by an earlier run of the same upload. */
    private fun parts(stored: String?): List<S3Client.Part> = stored.orEmpty().split(',').filter { ':' in it }
        .map { S3Client.Part(it.substringBefore(':').toInt(), it.substringAfter(':')) }

    companion object {
        /**
         * Characters outside a–z and 0–9 become dashes and runs collapse, e.g. "Canton Fair 2!"
         * gives "canton-fair-2"; a name in non-Latin script slugs to an empty string.
         */
        fun slug(s: String) = s.lowercase()
            .map { if (it in 'a'..'z' || it in '0'..'9') it else '-' }
            .joinToString("").split('-').filter { it.isNotBlank() }.joinToString("-").take(40)

        /**
         * The date without dashes, the city slug and the name slug are joined with underscores;
         * blank pieces are dropped and the short id is always appended, so the result is never
         * empty.
         */
        fun eventFolder(e: EventEntity?): String {
            if (e == null) return "unfiled"
            return listOf(e.startDate.replace("-", ""), slug(e.city), slug(e.name))
                .filter { it.isNotBlank() }.plus(Ids.short(e.id)).joinToString("_")
        }

        fun boothFolder(b: BoothEntity): String = listOf(slug(b.code), slug(b.boothNo), slug(b.companyEn))
            .filter { it.isNotBlank() }.plus(Ids.short(b.id)).joinToString("_")

        /**
         * A path with no dot gets "bin".
         */
        fun extension(asset: AssetEntity) = asset.path.substringAfterLast('.', "bin").lowercase()
    }

    /**
     * Remote key of an asset. Assets of a booth go under that booth's folder,
     * others under `<event>/_inbox`. The filename carries the asset's short id.
     */
    private fun remoteKey(prefix: String, a: AssetEntity, booth: BoothEntity?, e: EventEntity?): String {
        // The stored remote folder is preferred; assets without a booth go to "_inbox".
        val folder = (booth?.remoteFolder ?: booth?.let { boothFolder(it) }) ?: "_inbox"
        // daily assets live outside all event folders
        if (a.eventId == "daily") {
            // Daily keys skip the event and booth folders entirely.
            return prefix + "daily/${a.kind}/${Dates.fileStamp(a.capturedAt)}_${Ids.short(a.id)}.${extension(a)}"
        }
        return prefix + "${eventFolder(e)}/$folder/${a.kind}/${Dates.fileStamp(a.capturedAt)}_${Ids.short(a.id)}.${extension(a)}"
    }

    private suspend fun boothsCsv(e: EventEntity): ByteArray {
        val header = listOf(
            t("کد"), t("غرفه"), t("سالن"), t("نام چینی"), t("نام انگلیسی"), t("نام فارسی"),
            t("محصولات"), t("امتیاز"), t("وضعیت"), t("برچسب\u200cها"), t("تماس\u200cها"),
            t("خلاصه"), t("یادداشت"), t("زمان بازدید"), t("پوشه"),
        )
        val rows: MutableList<List<String>> = mutableListOf(header)
        for (b in db.booths().forEvent(e.id)) {
            // Each contact's non-blank fields are joined with spaces, mobile falls back to phone,
            // and contacts are separated by " | ".
            val contacts = db.contacts().forBooth(b.id).joinToString(" | ") { c ->
                listOf(c.name, c.nameLatin, c.mobile.ifBlank { c.phone }, c.wechat.takeIf { it.isNotBlank() }?.let { "WeChat:$it" } ?: "", c.email)
                    .filter { it.isNotBlank() }.joinToString(" ")
            }
            rows += listOf(
                b.code, b.boothNo, b.hall, b.companyZh, b.companyEn, b.companyFa, b.products,
                b.rating.toString(), b.status, b.tags, contacts, b.aiSummaryFa, b.notes,
                Dates.dayTime(b.visitedAt), b.remoteFolder ?: boothFolder(b),
            )
        }
        // The byte-order mark lets spreadsheet apps detect UTF-8, and rows end in CRLF.
        return ("\uFEFF" + rows.joinToString("\r\n") { r -> r.joinToString(",") { cell(it) } })
            .toByteArray(Charsets.UTF_8)
    }

    /**
     * Every cell is quoted, with inner quotes doubled and newlines flattened to spaces.
     */
    private fun cell(s: String) = "\"" + s.replace("\"", "\"\"").replace("\n", " ") + "\""

    /** A consistent copy of the DB (VACUUM INTO where available). */
    private fun snapshot(): File {
        // Any old copy is deleted first so the exists() check below reflects only this attempt,
        // since VACUUM INTO will not write over an existing non-empty file.
        val out = File(context.cacheDir, "snapshot.db").apply { delete() }
        val sdb = db.openHelper.writableDatabase
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                sdb.execSQL("VACUUM INTO '${out.absolutePath}'")
            } catch (_: Throwable) { /* fall through to file copy */ }
            // If VACUUM INTO threw or wrote nothing, control falls through to the file copy.
            if (out.exists()) return out
        }
        // otherwise: checkpoint WAL then copy the main file
        sdb.query("PRAGMA wal_checkpoint(FULL)").close()
        context.getDatabasePath(FairDatabase.NAME).copyTo(out, overwrite = true)
        return out
    }

}
