package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** The Home screen's route. A route object — no arguments. */
@Serializable
object HomeRoute
