package ir.torvoro.fair.dictation

/** Open the bubble's menu. */
private class OpenMenuAction(private val bubble: DictationBubble) : () -> Unit {
    /**
     * This fits any slot taking a no-argument callback and only forwards to openMenu.
     */
    override fun invoke() = bubble.openMenu()
}
