package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * 一笔花销。
 */
@Entity(tableName = "expenses")
@Serializable
data class ExpenseEntity(
    @PrimaryKey val id: String,
    val amount: Double = 0.0,
    val currency: String = "CNY",
    val category: String = "other",
    val note: String = "",
    /** 付款方式；可能为空。 */
    val payment: String = "",
    val spentAt: Long,
    val transcript: String = "",
    val audioPath: String? = null,
    /** pending / done / failed */
    val status: String = ExpenseStatus.DONE,
    /** 失败原因；可能为空。 */
    val error: String? = null,
    val eventId: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val deleted: Boolean = false,
)
