package ir.torvoro.fair.util

import java.util.UUID

/** Row and device ids. */
object Ids {
    /** A new random id (UUID text). */
    fun new(): String = UUID.randomUUID().toString()

    /** The first 8 hex digits of an id, for file names and display. */
    fun short(id: String): String = id.replace("-", "").take(8)
}
