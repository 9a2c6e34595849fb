/*
 * Packages the booth's interpreter call and its fixed arguments as a () -> Unit object, usable
 * wherever a plain callback is expected.
 */
package ir.torvoro.fair.ui.meetings

import android.content.Context
import androidx.compose.runtime.State
import ir.torvoro.fair.audio.ConversationController
import ir.torvoro.fair.data.db.BoothEntity

/** Runs the interpreter action for this booth. */
internal class InterpreterAction(
    private val context: Context,
    private val navigate: (String?) -> Unit,
    private val m: BoothEntity,
    private val conv: State<ConversationController.Active?>,
    private val voice: State<String?>,
) : () -> Unit {
    /**
     * The State holders are passed as they are; they are not read here.
     */
    override fun invoke() = interpreter(context, navigate, m, conv, voice)
}
