package ir.torvoro.fair.dictation

import android.util.Log

/** tags our own lines so one filter shows them all. */
object BubbleLog {
    /**
     * Logs at debug priority under one fixed tag, whatever the caller.
     */
    fun add(line: String) {
        Log.d("DictationBubble", line)
    }
}
