/*
 * Reports an import's progress as idle, a named working step, per-kind counts on success, or a
 * failure message.
 */
package ir.torvoro.fair.dictation

/** Import progress. */
sealed interface ImportState {
    data object Idle : ImportState
    data class Working(val step: String) : ImportState
    data class Done(val phones: Int, val words: Int, val snippets: Int, val meetings: Int, val audioMissed: Int) : ImportState
    data class Failed(val message: String) : ImportState
}
