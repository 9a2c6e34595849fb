package ir.torvoro.fair.dictation

/** Put the bubble away. */
private class DismissAction(private val bubble: DictationBubble) : () -> Unit {
    /**
     * This fits any slot taking a no-argument callback and only forwards to dismiss.
     */
    override fun invoke() = bubble.dismiss()
}
