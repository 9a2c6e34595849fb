/*
 * A click handler that marks the captured snippet as the one being edited by writing it into the
 * shared state.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.runtime.MutableState
import ir.torvoro.fair.data.db.SnippetEntity

internal class SnippetEditClick(
    private val snippet: SnippetEntity,
    private val editing: MutableState<SnippetEntity?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = snippet
    }
}
