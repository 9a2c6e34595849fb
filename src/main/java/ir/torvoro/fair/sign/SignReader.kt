package ir.torvoro.fair.sign

import ir.torvoro.fair.audio.VoiceOut
import ir.torvoro.fair.data.ReadResult
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.AiJson
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.util.DocPages
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Reads photographed signs through the relay and stores the translated
 * summary and items on the asset.
 */
class SignReader(
    private val repo: Repository,
    private val relay: RelayClient,
    private val settings: SettingsStore,
    private val voice: VoiceOut,
    private val scope: CoroutineScope,
) {
    private val _reading = MutableStateFlow<Set<String>>(emptySet())

    // Ids of the assets currently being read.
    val reading: StateFlow<Set<String>> = _reading

    /** Persist a captured page and start reading it; returns the new asset id. */
    suspend fun add(photo: File): String {
        val page = withContext(Dispatchers.IO) { DocPages.prepare(photo) }
        val (entity, dest) = repo.newAsset("daily", null, "sign", "image/jpeg", "jpg")
        withContext(Dispatchers.IO) { dest.writeBytes(page.jpeg) }
        // aiStatus is left alone: "queued" and "processing" belong to AiProcessor's jobs, and
        // [reading] shows a read in flight.
        repo.addAsset(entity.copy(sizeBytes = dest.length()))
        // Only launches the read; add returns without waiting for the result.
        read(entity.id)
        return entity.id
    }

    /** Speak a sign's text aloud in Chinese, as the sign screen's speak key does. */
    fun readAloud(text: String) {
        scope.launch { voice.say(text, "zh") }
    }

    fun read(assetId: String) {
        // Ignores an id already being read, so repeated taps don't start another read.
        if (assetId in _reading.value) return
        _reading.update { it + assetId }
        scope.launch {
            try {
                val asset = repo.asset(assetId) ?: return@launch

                val res = relay.read(repo.files.resolve(asset.path), settings.current().myLang)

                repo.setAi(
                    assetId, "done",
                    result = AiJson.encodeToString(
                        ReadResult.serializer(),
                        ReadResult(res.summary, res.items),
                    ),
                )
            } catch (e: CancellationException) {
                // CancellationException is an Exception, so it must be rethrown before the generic
                // catch; otherwise a cancelled read would be recorded as "failed".
                throw e
            } catch (e: Exception) {
                // A null message falls back to the exception's class name.
                repo.setAi(assetId, "failed", error = e.message ?: e.javaClass.simpleName)
            } finally {
                // Runs on success, failure, cancellation and the missing-asset return, so an id
                // never stays stuck in the set.
                _reading.update { it - assetId }
            }
        }
    }
}
