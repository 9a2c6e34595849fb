package ir.torvoro.fair.dictation

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.InputMethod
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.SurroundingText

/**
 * reads and writes whichever field the keyboard is serving without taking focus.
 */
class BubbleEditor(service: AccessibilityService, private val changed: () -> Unit) :
    InputMethod(service) {

    /**
     * Runs after super so the listener already sees the new field state.
     */
    override fun onStartInput(attribute: EditorInfo, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        changed()
    }

    /**
     * Also fires on finish, so the listener can drop the field when the keyboard leaves it.
     */
    override fun onFinishInput() {
        super.onFinishInput()
        changed()
    }

    /** the field we can actually reach: a real one, not a non-editable widget someone tapped. */
    fun getField(): EditorInfo? =
        (if (currentInputStarted) currentInputEditorInfo else null)?.takeIf { it.inputType != 0 }

    /**
     * No connection unless getField accepts the field, so non-editable widgets are never written
     * to.
     */
    private fun getConnection(): AccessibilityInputConnection? =
        getField()?.let { currentInputConnection }

    /** up to [n] characters the user wrote immediately BEFORE the cursor, without any selection. */
    fun before(n: Int): String? {
        val connection = getConnection() ?: return null
        val surrounding: SurroundingText = connection.getSurroundingText(n, 0, 0) ?: return null
        // Clamps the cursor so a negative or too-large selectionStart still cuts inside the text.
        val cursor = surrounding.selectionStart.coerceIn(0, surrounding.text.length)
        return surrounding.text.subSequence(0, cursor).toString()
    }

    /** writes and then verifies the field actually contains it, not just that we asked;
     *  a field that cannot be read back counts as written. */
    fun type(text: String): Boolean {
        val connection = getConnection() ?: return false
        // Only the last character matters to glue. If the field cannot be read, no glue is added.
        val neighbour = before(2)
        val joined = (neighbour?.let { BubbleLayout.glue(it, text) }.orEmpty()) + text
        connection.commitText(joined, 1, null)
        // Compares the last CHECKED non-blank characters. For example, "hi there " becomes "hi
        // there", and the read-back must end with "there" plus the space before it.
        return (before(14)?.trimEnd().orEmpty()).let {
            it.isEmpty() || it.endsWith(joined.trimEnd().takeLast(CHECKED))
        }
    }

    private companion object {
        const val CHECKED = 6
    }
}
