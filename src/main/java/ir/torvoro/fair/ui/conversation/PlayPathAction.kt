/*
 * Returns a click action that resolves path through graph.files and plays the result with the
 * player.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.ui.media.ScreenPlayer

@Suppress("FunctionName")
internal fun PlayPathAction(
    player: ScreenPlayer,
    graph: AppGraph,
    path: String,
): () -> Unit =
    {
        player.play(graph.files.resolve(path))
    }
