package ir.torvoro.fair.work

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import ir.torvoro.fair.data.FileStore
import ir.torvoro.fair.data.db.FairDatabase
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.HttpProvider
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.net.await
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Brings back what the account's archive holds (relay `v1/data/restore`): the rows of its latest
 * database snapshot that this device lacks (rows already here are kept), and every archived file
 * missing here, fetched through the plan's signed URLs.
 */
class RestoreEngine(
    private val context: Context,
    private val db: FairDatabase,
    private val files: FileStore,
    private val relay: RelayClient,
    private val http: HttpProvider,
) {
    val status = MutableStateFlow<RestoreStatus>(RestoreStatus.Idle)

    suspend fun run(onProgress: suspend (RestoreStatus.Running) -> Unit): RestoreReport {
        suspend fun progress(p: RestoreStatus.Running) {
            status.value = p
            onProgress(p)
        }
        progress(RestoreStatus.Running(t("در حال آماده‌سازی…")))
        val plan = relay.restorePlan()
        val errors = mutableListOf<String>()
        var rows = 0
        plan.snapshot?.let { snap ->
            val file = File(context.cacheDir, "restore.db")
            try {
                download(snap.url, file)
                rows = withContext(Dispatchers.IO) { merge(file) }
            } catch (e: IOException) {
                errors += "${snap.key}: ${e.message}"
            } catch (e: SQLException) {
                errors += "${snap.key}: ${e.message}"
            } finally {
                file.delete()
            }
        }
        val todo = plan.media.filter { it.path.isNotBlank() && !files.resolve(it.path).exists() }
        var got = 0
        for ((i, m) in todo.withIndex()) {
            progress(RestoreStatus.Running(t("بازیابی از آرشیو"), i, todo.size))
            try {
                download(m.url, files.resolve(m.path))
                got++
            } catch (e: IOException) {
                errors += "${m.key}: ${e.message}"
            }
        }
        return RestoreReport(rows, got, todo.size - got, errors)
    }

    /** Writes to a .part file beside [dest] and renames it once the whole body is there. */
    private suspend fun download(url: String, dest: File) {
        http.client().newCall(Request.Builder().url(url).build()).await().use { res ->
            if (!res.isSuccessful) throw IOException("HTTP ${res.code}")
            withContext(Dispatchers.IO) {
                dest.parentFile?.mkdirs()
                val part = File(dest.path + ".part")
                part.outputStream().use { out -> res.body.byteStream().copyTo(out) }
                if (!part.renameTo(dest)) throw IOException("rename failed")
            }
        }
    }

    /** Copies the snapshot's rows whose key this database lacks; returns how many were added. */
    private fun merge(snapshot: File): Int {
        var rows = 0
        SQLiteDatabase.openDatabase(snapshot.path, null, SQLiteDatabase.OPEN_READONLY).use { snap ->
            db.runInTransaction {
                val main = db.openHelper.writableDatabase
                for (table in TABLES) {
                    // By name, since migrated tables keep added columns at the end.
                    val columns = main.query("PRAGMA table_info(`$table`)").use { c ->
                        buildSet { while (c.moveToNext()) add(c.getString(1)) }
                    }
                    snap.rawQuery("SELECT * FROM `$table`", null).use { c ->
                        while (c.moveToNext()) {
                            val values = ContentValues()
                            for (i in 0 until c.columnCount) {
                                val name = c.getColumnName(i).takeIf { it in columns } ?: continue
                                when (c.getType(i)) {
                                    Cursor.FIELD_TYPE_NULL -> values.putNull(name)
                                    Cursor.FIELD_TYPE_INTEGER -> values.put(name, c.getLong(i))
                                    Cursor.FIELD_TYPE_FLOAT -> values.put(name, c.getDouble(i))
                                    Cursor.FIELD_TYPE_BLOB -> values.put(name, c.getBlob(i))
                                    else -> values.put(name, c.getString(i))
                                }
                            }
                            if (main.insert(table, SQLiteDatabase.CONFLICT_IGNORE, values) != -1L) rows++
                        }
                    }
                }
            }
        }
        return rows
    }

    private companion object {
        val TABLES = listOf(
            "events", "booths", "contacts", "assets", "turns", "phrases",
            "expenses", "dictionary", "snippets", "typing_apps",
        )
    }
}
