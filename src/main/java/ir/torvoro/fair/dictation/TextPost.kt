package ir.torvoro.fair.dictation

/**
 * Deterministic cleanup of dictated text:
 *  * placeholders      ⟦S3⟧ / ⟦3⟧ / ⟦۳⟧ / ⟦٣⟧ → snippet expansion (Western, Persian and
 *   Arabic digits, 1-based); an unknown number expands to nothing.
 *  * your words        term → your exact spelling, whole words only, ignoring case.
 */
object TextPost {
    private val PLACEHOLDER = Regex("⟦\\s*[Ss]?\\s*([0-9۰-۹٠-٩]+)\\s*⟧")
    private val MARKS = Regex("[\\u064B-\\u065F\\u0670\\u0640\\u200C\\u200D\\u200E\\u200F]")
    private val NOT_WORD = Regex("[^\\p{L}\\p{N}]+")

    /** Fold case, Arabic-typed ي/ى/ك, diacritics and joiners, and punctuation. */
    fun normalize(s: String): String = s.lowercase()
        .replace('ي', 'ی').replace('ى', 'ی').replace('ك', 'ک')
        .replace(MARKS, "")
        .replace(NOT_WORD, " ")
        .trim()

    /** Western, Persian or Arabic-Indic digits → number, or null. */
    private fun number(d: String): Int? {
        val western = buildString {
            for (ch in d) when (ch.code) {
                in 0x06F0..0x06F9 -> append(ch.code - 0x06F0)   // ۰-۹
                in 0x0660..0x0669 -> append(ch.code - 0x0660)   // ٠-٩
                else -> append(ch)
            }
        }
        // Mixed scripts combine, so "۱2" gives 12; a value that overflows Int gives null.
        return western.toIntOrNull()
    }

    /**
     * With [raw], a dictation that normalizes to a known snippet cue comes back as that
     * snippet's text exactly. Otherwise your words are replaced and placeholders expanded.
     */
    fun finish(text: String, raw: Boolean, snippets: List<Snip>, words: List<Word>): String {
        if (raw) {
            val cue = normalize(text)
            // An empty cue is skipped, so blank dictation never matches a cue that normalizes to
            // nothing.
            if (cue.isNotEmpty()) snippets.firstOrNull { normalize(it.cue) == cue }?.let {
                return it.text
            }
        }
        var out = text
        for (w in words) {
            if (w.term.isNotBlank() && w.replacement.isNotBlank()) {
                out = replaceWord(out, w.term, w.replacement)
            }
        }
        // Placeholders expand after your words, so snippet text is never rewritten by them.
        out = PLACEHOLDER.replace(out) { m ->
            val n = number(m.groupValues[1])
            // A null or 0 number becomes index -1, giving ""; ⟦S3⟧ takes snippets[2].
            snippets.getOrNull(n?.minus(1) ?: -1)?.text ?: ""
        }
        return out
    }

    data class Word(val term: String, val replacement: String)
    data class Snip(val cue: String, val text: String)

    /** Replaces every whole-word occurrence of [term], ignoring case. */
    fun replaceWord(text: String, term: String, replacement: String): String {
        /**
         * The zero-width non-joiner counts as part of a word, so a term inside a joined Persian
         * word is not matched.
         */
        val pattern = "(?<![\\p{L}\\p{N}\\u200C])${Regex.escape(term.trim())}" +
            "(?![\\p{L}\\p{N}\\u200C])"
        val re = Regex(pattern, RegexOption.IGNORE_CASE)
        /**
         * Escaped so "$" and "\" in the replacement stay literal.
         */
        return re.replace(text, Regex.escapeReplacement(replacement.trim()))
    }
}
