package ir.torvoro.fair.dictation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Look up the saved category of an app. Only adopt it when the bubble still stands on
 *  that app. */
private class RetargetTask(
    private val pkg: String?,
    private val bubble: DictationBubble,
) {
    suspend fun run() {
        val known = withContext(Dispatchers.IO) {
            pkg?.let { bubble.graph.db.typingApps().get(it) }
        }
        // The bubble may have moved to another app during the read, so a stale result is dropped.
        if (pkg != bubble.targetPkg) return
        Category.of(known?.category)?.let { bubble.target = Target(it, pkg) }
    }
}
