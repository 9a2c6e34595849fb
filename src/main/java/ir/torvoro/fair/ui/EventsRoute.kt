package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** The events screen's route. */
@Serializable
object EventsRoute
