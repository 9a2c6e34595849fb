/*
 * Defines the contacts table row, one person linked to a booth through boothId, also serializable
 * with kotlinx.serialization.
 */
package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * createdAt and updatedAt have no defaults, so callers must supply both.
 */
@Entity(tableName = "contacts")
@Serializable
data class ContactEntity(
    @PrimaryKey val id: String,
    val boothId: String,
    val name: String = "",
    val nameLatin: String = "",
    val title: String = "",
    val phone: String = "",
    val mobile: String = "",
    val email: String = "",
    val wechat: String = "",
    val whatsapp: String = "",
    val source: String = "manual",
    val createdAt: Long,
    val updatedAt: Long,
    val deleted: Boolean = false,
)
