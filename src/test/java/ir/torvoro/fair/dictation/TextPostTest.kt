package ir.torvoro.fair.dictation

import ir.torvoro.fair.dictation.TextPost.Snip
import ir.torvoro.fair.dictation.TextPost.Word
import org.junit.Assert.assertEquals
import org.junit.Test

class TextPostTest {
    private val snippets = listOf(Snip("office address", "12 Valiasr St."), Snip("my phone", "+98 21 5555 0101"))
    private val words = listOf(Word("canton fair", "Canton Fair"), Word("کتاب", "کتابچه"), Word("usd", "$1 USD"), Word("blank", ""))

    @Test
    fun wordsReplaceWholeWordsAndPlaceholdersExpandToSnippets() {
        // Whole words only, in any case; a joined Persian word (ZWNJ) is not a match; "$" stays literal; a blank replacement is skipped.
        assertEquals(
            "Canton Fair, not cantonese fair; کتاب\u200cها و کتابچه; $1 USD; blank",
            TextPost.finish("CANTON fair, not cantonese fair; کتاب\u200cها و کتاب; usd; blank", raw = false, snippets, words),
        )
        // ⟦S2⟧ in Western, Persian or Arabic digits, spaced or not; an unknown number expands to nothing.
        assertEquals(
            "call +98 21 5555 0101 / +98 21 5555 0101 / +98 21 5555 0101 / 12 Valiasr St. / .",
            TextPost.finish("call ⟦S2⟧ / ⟦۲⟧ / ⟦ s ٢ ⟧ / ⟦1⟧ / ⟦9⟧.", raw = false, snippets, words),
        )
        // Raw dictation of just a cue gives the snippet exactly; anything else still gets your words.
        assertEquals("12 Valiasr St.", TextPost.finish("Office  Address!", raw = true, snippets, words))
        assertEquals("see you at the Canton Fair", TextPost.finish("see you at the canton fair", raw = true, snippets, words))
    }
}
