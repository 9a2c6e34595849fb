/*
 * Packs the context, mic list, requestMic callback and graph into a no-argument callback that
 * forwards all four to startVoice on each call.
 */
package ir.torvoro.fair.expense

import android.content.Context
import ir.torvoro.fair.AppGraph

internal class StartVoiceCallback(
    private val context: Context,
    private val mic: List<String>,
    private val requestMic: () -> Unit,
    private val graph: AppGraph,
) : () -> Unit {
    override fun invoke() = startVoice(context, mic, requestMic, graph)
}
