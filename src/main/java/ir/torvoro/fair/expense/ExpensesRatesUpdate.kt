package ir.torvoro.fair.expense

import androidx.compose.runtime.MutableState
import ir.torvoro.fair.AppGraph

/** Saves the entered CNY and USD rates to the settings. */
internal val updateRates: suspend (AppGraph, MutableState<String>, MutableState<String>) -> Unit = { graph, cnyRate, usdRate ->
    graph.settings.update { it.copy(cnyRate = cnyRate.value, usdRate = usdRate.value) }
}
