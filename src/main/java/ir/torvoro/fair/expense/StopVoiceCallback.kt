/*
 * No-argument callback that forwards its context and graph to stopVoice each time it is called.
 */
package ir.torvoro.fair.expense

import android.content.Context
import ir.torvoro.fair.AppGraph

internal class StopVoiceCallback(private val context: Context, private val graph: AppGraph) : () -> Unit {
    override fun invoke() = stopVoice(context, graph)
}
