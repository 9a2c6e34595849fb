package ir.torvoro.fair.net

import ir.torvoro.fair.data.settings.SettingsStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * The app's one HTTP client. Host names the settings pin to an IP resolve through [PinnedDns];
 * when the pins change, the client is rebuilt on the same connection pool.
 */
class HttpProvider(settings: SettingsStore) {
    private val base = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    @Volatile private var client: OkHttpClient = base

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            settings.flow.map { it.dnsOverrides }.distinctUntilChanged().collect { pins ->
                client = base.newBuilder().dns(PinnedDns(pins)).build()
            }
        }
    }

    fun client(): OkHttpClient = client
}
