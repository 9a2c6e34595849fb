package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** The dictionary screen's route. */
@Serializable
object DictionaryRoute
