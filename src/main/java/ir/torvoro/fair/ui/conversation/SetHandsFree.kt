package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.AppGraph

/**
 * Copies the current settings and changes only handsFree (the hands-free listening mode); every other field keeps its value.
 */
internal suspend fun setHandsFree(graph: AppGraph, on: Boolean) = graph.settings.update { it.copy(handsFree = on) }
