package ir.torvoro.fair.expense

import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult
import ir.torvoro.fair.AppGraph
import kotlinx.coroutines.launch

internal class StopOrDisposeEffect(
    private val scope: LifecycleStartStopEffectScope,
    private val graph: AppGraph,
) : LifecycleStopOrDisposeEffectResult {
    // Stops the expense log when the lifecycle stops or the effect leaves composition.
    override fun runStopOrDisposeEffect() {
        // This callback cannot suspend, so stop() is launched on graph.scope and may finish after
        // this returns.
        graph.scope.launch { graph.expenses.stop() }
    }
}
