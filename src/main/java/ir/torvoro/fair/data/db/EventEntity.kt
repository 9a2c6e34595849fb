package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** An event record; optional fields default to empty when absent from the serialized form. */
@Entity(tableName = "events")
@Serializable
data class EventEntity(
    @PrimaryKey val id: String,
    val name: String,
    val city: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val createdAt: Long,
    val updatedAt: Long,
    val deleted: Boolean = false,
)
