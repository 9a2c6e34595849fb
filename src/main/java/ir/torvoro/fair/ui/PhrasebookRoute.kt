package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** The phrasebook screen's route. */
@Serializable
object PhrasebookRoute
