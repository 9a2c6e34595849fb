package ir.torvoro.fair.util

/** Names for files the app hands to other apps. */
object Share {
    /** [title] as a file name: characters file systems refuse become "_", at most 80 long. */
    fun fileName(title: String): String =
        title.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_").trim().take(80).ifBlank { "file" }
}
