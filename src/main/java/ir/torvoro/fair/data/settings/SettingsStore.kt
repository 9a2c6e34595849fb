/*
 * Maps the "settings" preferences file to AppSettings objects and back. read fills every missing
 * key with a default and moves installs still on the legacy primary server over to the new one.
 * flow and current expose that view to callers. update rebuilds the settings inside a single
 * DataStore edit, applies the caller's transform, then writes every field back. The token and S3
 * secret pass through SecretBox on the way in and out.
 */
package ir.torvoro.fair.data.settings

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import ir.torvoro.fair.dictation.Category
import ir.torvoro.fair.util.Ids
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate keeps one DataStore per file name, so every SettingsStore
 * reads and writes the same "settings" file.
 */
private val Context.dataStore by preferencesDataStore(name = "settings")

/**
 * Persistent app settings, including the primary and fallback server.
 */
class SettingsStore(private val context: Context) {
    // DEFAULT_FALLBACK is the same object as LEGACY_PRIMARY, so a fresh install with no stored
    // fallback falls back to the legacy server.
    companion object {
        val DEFAULT_PRIMARY = ServerConfig("https://primary.example", "")
        val LEGACY_PRIMARY = ServerConfig("https://legacy.example:7443", "203.0.113.10")
        val DEFAULT_FALLBACK = LEGACY_PRIMARY
    }

    // The token and s3Secret keys hold SecretBox output rather than plain text.
    private object PreferenceKeys {
        val primaryUrl = stringPreferencesKey("primary_url")
        val primaryIp = stringPreferencesKey("primary_ip")
        val fallbackUrl = stringPreferencesKey("fallback_url")
        val fallbackIp = stringPreferencesKey("fallback_ip")
        val token = stringPreferencesKey("token_sealed")
        val s3Endpoint = stringPreferencesKey("s3_endpoint")
        val s3Region = stringPreferencesKey("s3_region")
        val s3Bucket = stringPreferencesKey("s3_bucket")
        val s3Access = stringPreferencesKey("s3_access")
        val s3Secret = stringPreferencesKey("s3_secret_sealed")
        val s3Prefix = stringPreferencesKey("s3_prefix")
        val myLang = stringPreferencesKey("my_lang")
        val theirLang = stringPreferencesKey("their_lang")
        val autoProcess = booleanPreferencesKey("auto_process")
        val videoFullHd = booleanPreferencesKey("video_full_hd")
        val engine = stringPreferencesKey("engine")
        val handsFree = booleanPreferencesKey("hands_free")
        val cnyRate = stringPreferencesKey("cny_rate")
        val usdRate = stringPreferencesKey("usd_rate")
        val currentEvent = stringPreferencesKey("current_event")
        val deviceId = stringPreferencesKey("device_id")
        val account = stringPreferencesKey("account")
        val dictLang = stringPreferencesKey("dict_lang")
        val dictTo = stringPreferencesKey("dict_to")

        /**
         * Tone keys are made per category key, so each Category stores its tone under its own
         * entry.
         */
        fun tone(key: String) = stringPreferencesKey("tone_$key")
    }

    // Every DataStore emission goes through read, so collectors only ever see values with defaults
    // filled in and the legacy migration applied.
    val flow: Flow<AppSettings> = context.dataStore.data.map { read(it) }

    // Suspends until the first emission and returns that one snapshot; later changes are not
    // reflected.
    suspend fun current() = flow.first()

    private fun read(p: Preferences): AppSettings {
        // Installs still pointing at the legacy primary move to the new default;
        // the legacy server then serves as fallback unless one is configured.
        val onLegacy = p[PreferenceKeys.primaryUrl] == LEGACY_PRIMARY.url
        // If the stored primary_url equals LEGACY_PRIMARY.url, the stored primary IP is ignored
        // and DEFAULT_PRIMARY is used. A missing URL also gives the default. read itself writes
        // nothing, so the migration is stored only by the next update.
        val primary = if (onLegacy) DEFAULT_PRIMARY
        else ServerConfig(p[PreferenceKeys.primaryUrl] ?: DEFAULT_PRIMARY.url, p[PreferenceKeys.primaryIp] ?: DEFAULT_PRIMARY.ip)
        // On legacy, a missing or blank fallback URL becomes LEGACY_PRIMARY. Otherwise a stored
        // blank URL is kept as blank, and only an absent key takes DEFAULT_FALLBACK.
        val fallback = if (onLegacy && p[PreferenceKeys.fallbackUrl].isNullOrBlank()) LEGACY_PRIMARY
        else ServerConfig(p[PreferenceKeys.fallbackUrl] ?: DEFAULT_FALLBACK.url, p[PreferenceKeys.fallbackIp] ?: DEFAULT_FALLBACK.ip)
        // The secret is decrypted on every read. A missing region reads as "us-east-1".
        val s3 = S3Config(
            p[PreferenceKeys.s3Endpoint] ?: "", p[PreferenceKeys.s3Region] ?: "us-east-1",
            p[PreferenceKeys.s3Bucket] ?: "", p[PreferenceKeys.s3Access] ?: "",
            SecretBox.decrypt(p[PreferenceKeys.s3Secret] ?: ""), p[PreferenceKeys.s3Prefix] ?: "",
        )
        // currentEventId stays null when its key is absent. tones holds only the categories that
        // have a stored value.
        return AppSettings(
            primary = primary, fallback = fallback,
            token = SecretBox.decrypt(p[PreferenceKeys.token] ?: ""),
            s3 = s3,
            myLang = p[PreferenceKeys.myLang] ?: "fa",
            theirLang = p[PreferenceKeys.theirLang] ?: "zh",
            autoProcess = p[PreferenceKeys.autoProcess] ?: true,
            videoFullHd = p[PreferenceKeys.videoFullHd] ?: false,
            engine = p[PreferenceKeys.engine] ?: "",
            handsFree = p[PreferenceKeys.handsFree] ?: false,
            cnyRate = p[PreferenceKeys.cnyRate] ?: "",
            usdRate = p[PreferenceKeys.usdRate] ?: "",
            currentEventId = p[PreferenceKeys.currentEvent],
            deviceId = p[PreferenceKeys.deviceId] ?: "",
            account = p[PreferenceKeys.account] ?: "",
            dictLang = p[PreferenceKeys.dictLang] ?: "fa",
            dictTo = p[PreferenceKeys.dictTo] ?: "zh",
            tones = Category.entries.mapNotNull { c -> p[PreferenceKeys.tone(c.key)]?.let { c.key to it } }.toMap(),
        )
    }

    // edit runs the read, the transform and the writes as one transaction, so concurrent updates
    // do not overwrite each other's changes. Because values are trimmed before storing, the next
    // read can differ from what transform returned.
    suspend fun update(transform: (AppSettings) -> AppSettings) {
        context.dataStore.edit { p ->
            val old = read(p)
            val new = transform(old)
            // Writing the migrated primary here is what makes the legacy migration permanent.
            p[PreferenceKeys.primaryUrl] = new.primary.url.trim()
            p[PreferenceKeys.primaryIp] = new.primary.ip.trim()
            p[PreferenceKeys.fallbackUrl] = new.fallback.url.trim()
            p[PreferenceKeys.fallbackIp] = new.fallback.ip.trim()
            // Only re-encrypt secrets the caller actually changed.
            if (new.token != old.token) p[PreferenceKeys.token] = SecretBox.encrypt(new.token.trim())
            p[PreferenceKeys.s3Endpoint] = new.s3.endpoint.trim()
            // A blank region is stored as the same default that read supplies.
            p[PreferenceKeys.s3Region] = new.s3.region.trim().ifBlank { "us-east-1" }
            p[PreferenceKeys.s3Bucket] = new.s3.bucket.trim()
            p[PreferenceKeys.s3Access] = new.s3.accessKey.trim()
            if (new.s3.secretKey != old.s3.secretKey) p[PreferenceKeys.s3Secret] = SecretBox.encrypt(new.s3.secretKey.trim())
            p[PreferenceKeys.s3Prefix] = new.s3.prefix.trim()
            p[PreferenceKeys.myLang] = new.myLang
            p[PreferenceKeys.theirLang] = new.theirLang
            p[PreferenceKeys.autoProcess] = new.autoProcess
            p[PreferenceKeys.videoFullHd] = new.videoFullHd
            p[PreferenceKeys.engine] = new.engine
            p[PreferenceKeys.handsFree] = new.handsFree
            p[PreferenceKeys.cnyRate] = new.cnyRate.trim()
            p[PreferenceKeys.usdRate] = new.usdRate.trim()
            // A null ID removes the key, so read returns null rather than an empty string.
            new.currentEventId?.let { p[PreferenceKeys.currentEvent] = it } ?: p.remove(PreferenceKeys.currentEvent)
            p[PreferenceKeys.deviceId] = new.deviceId
            p[PreferenceKeys.account] = new.account
            p[PreferenceKeys.dictLang] = new.dictLang
            p[PreferenceKeys.dictTo] = new.dictTo
            // Tones are only added or overwritten; a category missing from new.tones keeps its
            // stored value.
            new.tones.forEach { (k, v) -> p[PreferenceKeys.tone(k)] = v }
        }
    }

    // Returns the stored device ID, or creates one with Ids.new and saves it through update so
    // later calls get the same value.
    suspend fun ensureDeviceId(): String {
        val c = current()
        if (c.deviceId.isNotBlank()) return c.deviceId
        val id = Ids.new()
        update { it.copy(deviceId = id) }
        return id
    }
}
