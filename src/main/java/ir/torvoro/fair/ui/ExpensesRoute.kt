package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/** The expenses screen's route. */
@Serializable
object ExpensesRoute
