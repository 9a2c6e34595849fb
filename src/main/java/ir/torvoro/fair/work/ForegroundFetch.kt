package ir.torvoro.fair.work

import kotlinx.coroutines.CancellationException

/** Runs one [CloudSync.fetchMedia], ignoring any failure but cancellation. */
suspend fun foregroundFetch(sync: CloudSync) {
    // runCatching also catches cancellation, which is thrown on so a cancelled caller stops.
    runCatching {
        sync.fetchMedia()
    }.onFailure { if (it is CancellationException) throw it }
}
