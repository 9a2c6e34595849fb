package ir.torvoro.fair.data

import android.content.Context
import android.net.Uri
import android.os.StatFs
import java.io.File
import java.io.FileOutputStream
import kotlin.io.copyTo
import kotlin.io.use

/**
 * Media files live on disk under the app's external files dir (or the internal files dir when
 * there is none), in a "media" folder.
 */
class FileStore(private val context: Context) {

    /**
     * Folders are created up front here and in the file helpers, so callers can write at once.
     */
    val root: File = File(context.getExternalFilesDir(null) ?: context.filesDir, "media").apply { mkdirs() }

    /**
     * Files with no booth go under the inbox folder.
     */
    fun newFile(boothId: String?, assetId: String, ext: String): File =
        File(root, "${boothId ?: "inbox"}/$assetId.$ext").apply { parentFile?.mkdirs() }

    fun turnFile(assetId: String, turnId: String): File =
        File(root, "turns/$assetId/$turnId.aac").apply { parentFile?.mkdirs() }

    fun expenseFile(id: String): File = File(root, "expenses/$id.aac").apply { parentFile?.mkdirs() }

    /** TTS output for the given key. */
    fun ttsFile(key: String): File = File(root, "tts/$key.audio")

    fun resolve(relativePath: String): File = File(root, relativePath)

    fun relative(file: File): String = file.relativeTo(root).path

    /**
     * Reports 0 when StatFs fails, so a failed check reads as no free space.
     */
    fun freeBytes(): Long = runCatching { StatFs(root.path).availableBytes }.getOrDefault(0L)

    /** Copy an imported file into the library. Returns bytes written. */
    fun copyFrom(uri: Uri, dest: File): Long {
        dest.parentFile?.mkdirs()
        // A null stream from the resolver becomes an IllegalArgumentException naming the uri.
        val input = context.contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Cannot open $uri")
        return input.use { stream -> FileOutputStream(dest).use { out -> stream.copyTo(out) } }
    }

    fun cacheFile(name: String): File = File(context.cacheDir, name)
}
