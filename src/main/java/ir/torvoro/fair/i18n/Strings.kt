package ir.torvoro.fair.i18n

/**
 * Runtime translator. The Persian source string is the lookup key (what's in the
 * code). If the active language's bundled table has an entry it's used, otherwise
 * the Persian text is shown unchanged (Persian mode is also always Persian).
 *
 * With arguments, the resolved string is used as a [String.format] template in the
 * active locale; if formatting fails, the unformatted string is returned.
 * Without arguments, "%%" is turned into a literal "%".
 */
fun t(text: String, vararg args: Any?): String {
    val s = L.lookup(text)
    // With arguments, format itself turns %% into %.
    if (args.isEmpty()) return s.replace("%%", "%")    // permit a literal "%%"
    return try {
        s.format(L.locale, *args)
    } catch (e: Throwable) {
        s
    }
}
