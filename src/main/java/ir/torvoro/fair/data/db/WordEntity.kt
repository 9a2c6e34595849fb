package ir.torvoro.fair.data.db

import kotlinx.serialization.Serializable

/**
 * updatedAt starts equal to createdAt; default-valued fields are normally omitted when encoded.
 */
@Serializable
data class WordEntity(
	val id: String,
	val term: String,        // original word
	val replacement: String = "",  // replacement word
	val createdAt: Long,
	val updatedAt: Long = createdAt,
	val deleted: Boolean = false,
)
