package ir.torvoro.fair.ui.settings

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.settings.AppSettings
import ir.torvoro.fair.data.settings.S3Config

/**
 * Clears the sign-in fields and the storage config, keeps the other settings,
 * tells the cloud client about the sign-out and reports the updated settings.
 */
internal suspend fun signOut(graph: AppGraph, onChanged: (AppSettings) -> Unit) {
    // The update runs first, so current() below returns the cleared fields to the caller.
    graph.settings.update { it.copy(account = "", token = "", s3 = S3Config()) }
    graph.cloud.onSignedOut()
    onChanged(graph.settings.current())
}
