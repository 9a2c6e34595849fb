package ir.torvoro.fair.work

import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.ContactEntity
import ir.torvoro.fair.data.db.EventEntity
import ir.torvoro.fair.data.db.TurnEntity
import kotlinx.serialization.Serializable

/**
 * خروجی غرفه
 */
@Serializable
data class BoothExport(
    val exportedAt: Long,
    val deviceId: String,
    val event: EventEntity?,
    val booth: BoothEntity,
    val contacts: List<ContactEntity>,
    val assets: List<AssetExport>,
    val turns: List<TurnEntity>
)
