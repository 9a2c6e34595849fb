package ir.torvoro.fair.work

/** Runs one [CloudSync.fetchMedia], ignoring any failure. */
suspend fun foregroundFetch(sync: CloudSync) {
    // runCatching also catches cancellation, so no failure of the fetch reaches the caller.
    runCatching {
        sync.fetchMedia()
    }
}
