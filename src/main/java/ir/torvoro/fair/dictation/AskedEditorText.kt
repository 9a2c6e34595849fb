package ir.torvoro.fair.dictation

/** The text before the cursor, from the editor when there is one, otherwise from the
 *  focused field. Null when the read fails. */
private class AskedEditorText(
    private val editor: BubbleEditor?,
    private val bubble: DictationBubble,
) {
    /**
     * A failure in either read yields null instead of reaching the caller.
     */
    suspend fun run(): String? = runCatching {
        if (editor != null) editor.before(400) else bubble.beforeCursor(bubble.focused())
    }.getOrNull()
}
