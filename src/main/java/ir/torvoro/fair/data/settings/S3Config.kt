package ir.torvoro.fair.data.settings

import kotlinx.serialization.Serializable

/** The account's S3-compatible archive (path-style URLs, Signature V4). */
@Serializable
data class S3Config(
    val endpoint: String = "",
    val region: String = "us-east-1",
    val bucket: String = "",
    val accessKey: String = "",
    val secretKey: String = "",
    /** Prepended to every object key. */
    val prefix: String = "",
) {
    /** Everything a signed request needs is set. */
    val isComplete: Boolean
        get() = endpoint.isNotBlank() && bucket.isNotBlank() && accessKey.isNotBlank() && secretKey.isNotBlank()
}
