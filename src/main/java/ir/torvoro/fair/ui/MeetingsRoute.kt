package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** The meetings list screen's route. */
@Serializable
object MeetingsRoute
