package ir.torvoro.fair.dictation

/** Tells the bubble that the field it works on has changed. */
private class FieldChangeListener(private val bubble: DictationBubble) : () -> Unit {
    /**
     * Being a () -> Unit, this fits any slot that takes a plain callback.
     */
    override fun invoke() = bubble.fieldChanged()
}
