package ir.torvoro.fair.data.db

/** Sync state values of a local row. */
object SyncState {
    const val PENDING = "pending"
    /**
     * TurnDao queries hard-code this literal, so keep the two matching.
     */
    const val SYNCED = "synced"
    const val FAILED = "failed"
    const val ELSEWHERE = "elsewhere"
    /** A multipart upload is under way (its uploadId and parts are stored). */
    const val UPLOADING = "uploading"
}
