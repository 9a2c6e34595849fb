package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** The preflight screen's route. */
@Serializable
object PreflightRoute
