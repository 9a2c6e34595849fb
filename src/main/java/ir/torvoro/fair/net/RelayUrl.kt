package ir.torvoro.fair.net

import ir.torvoro.fair.data.settings.ServerConfig
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

private const val EXPENSE_TIMEOUT_S = 50L
private const val LIVE_TIMEOUT_S = 40L
private const val PUSH_TIMEOUT_S = 120L
private const val READ_TIMEOUT_S = 60L

// The configured base URL with its host part swapped to `ip` when that's set.
// So "base.example" + ip "203.0.113.1" → "https://203.0.113.1/v1/…".
fun relayUrl(server: ServerConfig, path: String): HttpUrl.Builder =
    server.url.trimEnd('/').toHttpUrl().newBuilder().apply {
        // A blank ip leaves the URL as configured. Otherwise only the host changes, and the
        // scheme, port and base path from url stay.
        if (server.ip.isNotBlank()) host(server.ip)
    }.addPathSegments(path)
