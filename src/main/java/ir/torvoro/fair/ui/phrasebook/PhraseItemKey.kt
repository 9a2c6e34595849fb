package ir.torvoro.fair.ui.phrasebook

// Maps a list index to the key of the phrase at that index.
private fun PhraseItemKey(key: (Phrase) -> Any, items: List<Phrase>): ((index: Int) -> Any) =
    { index: Int -> key(items[index]) }
