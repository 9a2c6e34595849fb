/*
 * Defines one row of the Room table "dictionary", also serializable with kotlinx, pairing a term
 * with its replacement text.
 */
package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * updatedAt defaults to createdAt, so a newly built row shows no later edit until a caller
 * supplies one.
 */
@Entity(tableName = "dictionary")
@Serializable
data class WordEntity(
	@PrimaryKey val id: String,
	val term: String,        // original word
	val replacement: String = "",  // replacement word
	val createdAt: Long,
	val updatedAt: Long = createdAt,
	val deleted: Boolean = false,
)
