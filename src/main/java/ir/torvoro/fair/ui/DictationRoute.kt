package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** The dictation screen's route. */
@Serializable
object DictationRoute
