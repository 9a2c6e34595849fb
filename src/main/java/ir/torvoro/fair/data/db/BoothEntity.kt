/*
 * Defines a booth row kept in the Room table booths and serializable with kotlinx, keyed by a
 * string id and tied to an event by eventId; callers must supply the three timestamps.
 */
package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** کارت غرفه‌ی یک نمایشگاه. */
@Entity(tableName = "booths")
@Serializable
data class BoothEntity(
    @PrimaryKey val id: String,
    val eventId: String,
    val code: String = "",
    val boothNo: String = "",
    val hall: String = "",
    val companyZh: String = "",
    val companyEn: String = "",
    val companyFa: String = "",
    val products: String = "",
    val website: String = "",
    val address: String = "",
    val city: String = "",
    val rating: Int = 0,
    val status: String = "new",
    val tags: String = "",
    val notes: String = "",
    val aiSummaryFa: String = "",
    val visitedAt: Long,
    val createdAt: Long,
    val updatedAt: Long,
    val deleted: Boolean = false,
    val remoteFolder: String? = null,
    val metaSyncedAt: Long = 0,
) {
    /**
     * Picks the first non-blank name in the order Farsi, English, Chinese, so companyFa "" and
     * companyEn "Acme" gives "Acme"; if all three are blank it returns an empty string.
     */
    val title get() = listOf(companyFa, companyEn, companyZh).firstOrNull { it.isNotBlank() }.orEmpty()
}
