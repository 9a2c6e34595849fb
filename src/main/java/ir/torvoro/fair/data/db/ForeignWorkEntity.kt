package ir.torvoro.fair.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The id of an asset, turn or expense that another device is processing now (set by pull). */
@Entity(tableName = "foreign_work")
data class ForeignWorkEntity(@PrimaryKey val id: String)
