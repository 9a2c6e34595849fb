package ir.torvoro.fair.data.settings

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** A relay server: its base URL, and an optional IP that replaces the URL's host when set. */
data class ServerConfig(val url: String, val ip: String = "") {
    /** The URL's host name, or null when the URL does not parse. */
    val host: String? get() = url.toHttpUrlOrNull()?.host
}
