package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.TurnEntity

/** Speak a turn's translation in its target language. */
suspend fun sayTurnTranslation(graph: AppGraph, t: TurnEntity) { graph.voice.say(t.translation, t.targetLang, t.id) }
