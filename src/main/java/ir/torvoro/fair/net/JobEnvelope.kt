package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * A missing duplicate key decodes as false.
 */
@Serializable
internal data class JobEnvelope(
    val job: JobDto,
    val duplicate: Boolean = false,
)
