package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** The daily screen's route. */
@Serializable
object DailyRoute
