package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Credentials sent to log a device in to an account.
 */
@Serializable
data class DeviceLoginRequest(
    val account: String,
    val password: String,
    val device: String,
)
