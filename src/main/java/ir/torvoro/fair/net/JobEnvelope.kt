package ir.torvoro.fair.net

import kotlinx.serialization.Serializable

/**
 * Private to this file; a missing duplicate key decodes as false.
 */
@Serializable
private data class JobEnvelope(
    val job: JobDto,
    val duplicate: Boolean = false,
)
