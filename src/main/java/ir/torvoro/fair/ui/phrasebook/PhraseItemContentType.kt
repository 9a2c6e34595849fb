package ir.torvoro.fair.ui.phrasebook

// Maps a list index to the content type of the phrase at that index.
private fun PhraseItemContentType(contentType: (Phrase) -> Any?, items: List<Phrase>): ((index: Int) -> Any?) =
    { index: Int -> contentType(items[index]) }
