package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** مسیر ناوبری Booth. */
@Serializable
data class BoothRoute(val boothId: String)
