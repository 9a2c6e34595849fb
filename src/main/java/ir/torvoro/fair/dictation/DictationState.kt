package ir.torvoro.fair.dictation

/** States of a dictation. */
sealed interface DictationState {
    data object Idle : DictationState
    data class Recording(val sinceMs: Long) : DictationState
    /**
     * Compared with == because it has no fields; Recording carries data, so it is matched with
     * `is`.
     */
    data object Sending : DictationState
    /** `into` is the translation target, if any. */
    data class Done(val text: String, val raw: String, val ms: Long, val into: String? = null) : DictationState
    data class Failed(val message: String, val setup: Boolean) : DictationState
}
