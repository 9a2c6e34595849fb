/*
 * Groups Phrase entries under one title; data-class equality compares the title and the list's
 * contents.
 */
package ir.torvoro.fair.ui.phrasebook

data class PhraseGroup(
    val title: String,
    val phrases: List<Phrase>,
)
