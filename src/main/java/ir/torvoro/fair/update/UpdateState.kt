package ir.torvoro.fair.update

import java.io.File
import kotlinx.serialization.Serializable

/** A release the update server offers; [url] may be relative to the server. */
@Serializable
data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val notes: String = "",
    val size: Long = 0,
    val url: String,
)

/** Where the update check and download stand. */
sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data object UpToDate : UpdateState
    data class Available(val info: UpdateInfo) : UpdateState
    data class Downloading(val info: UpdateInfo, val progress: Float) : UpdateState
    data class Ready(val info: UpdateInfo, val file: File) : UpdateState
    data class Failed(val message: String) : UpdateState
}
