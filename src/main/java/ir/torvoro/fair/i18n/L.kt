package ir.torvoro.fair.i18n

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONObject
import java.util.Locale

/** Active app language: `fa` (default, served from code), or `zh`/`en`/`ar`/`ru`
 *  (bundled JSON tables under `assets/i18n`). Change with [set]; [lang] is
 *  Compose state, and [rtl] tells the layout direction. */
object L {

    const val PERSIAN = "fa"

    /** Supported languages. */
    val LANGUAGES = listOf("fa", "zh", "en", "ar", "ru")

    private var app: Context? = null
    var lang by mutableStateOf(PERSIAN)
        private set
    private val tables = HashMap<String, Map<String, String>>()

    /** Right-to-left layout (Persian / Arabic). */
    val rtl: Boolean get() = lang == "fa" || lang == "ar"

    /** The active language as a [Locale], used when formatting arguments. */
    val locale: Locale get() = Locale.forLanguageTag(if (lang == "zh") "zh-CN" else lang)

    fun startup(context: Context) {
        app = context.applicationContext
        set(context, context.getSharedPreferences("ui", Context.MODE_PRIVATE)
            .getString("lang", PERSIAN) ?: PERSIAN)
    }

    fun set(context: Context, code: String) {
        // Unknown codes, such as a stale stored preference, fall back to Persian, and the fallback
        // is what gets saved.
        val safe = if (code in LANGUAGES) code else PERSIAN
        // The table is loaded before lang changes, so recomposition triggered by the new state
        // already finds it.
        load(context, safe)
        lang = safe
        context.getSharedPreferences("ui", Context.MODE_PRIVATE).edit().putString("lang", safe).apply()
    }

    private fun load(context: Context, code: String) {
        // Persian never has a table; a cached entry, even an empty one, is never reloaded.
        if (code == PERSIAN || tables.containsKey(code)) return
        // A missing or malformed asset yields an empty table, so every string shows its Persian
        // source.
        val map = runCatching {
            val json = context.assets.open("i18n/$code.json").bufferedReader().use { it.readText() }
            val obj = JSONObject(json)
            obj.keys().asSequence().associateWith { obj.getString(it) }
        }.getOrDefault(emptyMap())
        tables[code] = map
    }

    /** Resolve [text] to the active language, falling back to the Persian source. */
    internal fun lookup(text: String): String =
        if (lang == PERSIAN) text else tables[lang]?.get(text) ?: text
}
