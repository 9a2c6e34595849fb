package ir.torvoro.fair.net

import ir.torvoro.fair.data.settings.S3Config
import kotlinx.serialization.Serializable

/**
 * Result of a device login.
 * [token] is the token issued for the device. [s3] holds the account's S3
 * settings, if any.
 */
@Serializable
data class DeviceLogin(
    val token: String,
    val account: String = "",
    val device: String = "",
    val label: String = "",
    val s3: S3Config? = null,
)
