/*
 * Speaks a phrase's zh text, with an id derived from its hash.
 */
package ir.torvoro.fair.ui.phrasebook

import ir.torvoro.fair.AppGraph

private suspend fun speakPhrase(graph: AppGraph, phrase: Phrase) {
    graph.voice.say(phrase.zh, "zh", "phrase-${phrase.zh.hashCode()}")
}
