package ir.torvoro.fair.data.settings

import ir.torvoro.fair.dictation.Categories
import ir.torvoro.fair.dictation.Category
import ir.torvoro.fair.dictation.Tone
import ir.torvoro.fair.util.Money
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** All app settings. */
data class AppSettings(
    val primary: ServerConfig,
    val fallback: ServerConfig,
    val token: String,
    val s3: S3Config,
    val myLang: String,
    val theirLang: String,
    val autoProcess: Boolean,
    val videoFullHd: Boolean,
    val engine: String,
    val handsFree: Boolean,
    val cnyRate: String,
    val usdRate: String,
    val currentEventId: String?,
    val deviceId: String,
    /** Logged-in account label; empty by default. */
    val account: String = "",
    /** Source language of the dictation tool (fa = Persian, zh = Chinese). */
    val dictLang: String = "fa",
    /** Default target language of the dictation tool. */
    val dictTo: String = "zh",
    /** Per-category default tones, keyed by Category.key → Tone.key. */
    val tones: Map<String, String> = emptyMap()
) {
    /** The saved default tone for a category (falls back to the per-category default). */
    fun tone(c: Category): Tone = Tone.of(tones[c.key]) ?: Categories.DEFAULT_TONES.getValue(c)

    /** Copy with one category's tone changed. */
    fun withTone(c: Category, t: Tone): AppSettings = copy(tones = tones + (c.key to t.key))

    /** Actual translation target; when it equals the source, switch between fa and zh. */
    val translateTo: String
        get() = when {
            // A target that differs from the source is used unchanged.
            dictTo != dictLang -> dictTo
            // When source and target match, "fa" maps to "zh" and any other shared code, such as
            // "zh" or "en", maps to "fa", so the result never equals the source.
            dictLang == "fa" -> "zh"
            else -> "fa"
        }

    /** Configured servers with a parseable URL. */
    val servers: List<ServerConfig>
        get() = listOf(primary, fallback).filter { it.url.toHttpUrlOrNull() != null }

    /** Exchange rates to IRT (IRT = 1, IRR = 0.1, CNY/USD from settings). */
    val rates: Map<String, Double>
        get() = buildMap {
            put("IRT", 1.0)
            // IRR is a tenth of IRT, so 50,000 IRR counts as 5,000 IRT.
            put("IRR", 0.1)
            // When Money.parse returns null, CNY is left out of the map rather than given zero;
            // the USD line behaves the same.
            Money.parse(cnyRate)?.let { put("CNY", it) }
            Money.parse(usdRate)?.let { put("USD", it) }
        }

    /** host → pinned IP for the configured servers. */
    val dnsOverrides: Map<String, String>
        get() = servers.mapNotNull { s ->
            s.host?.takeIf { s.ip.isNotBlank() }?.let { it to s.ip }
        }.toMap()
}
