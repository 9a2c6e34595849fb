package ir.torvoro.fair.dictation

import android.view.accessibility.AccessibilityNodeInfo

/** Whether the input-focused field is a password, its input type and its package name. */
private class FocusProbe(private val bubble: DictationBubble) {
    suspend fun run(): Triple<Boolean, Int, String?> {
        // A failed lookup counts as no focus: not a password, type 0 and no package.
        val focus = runCatching { bubble.findFocus(AccessibilityNodeInfo.FOCUS_INPUT) }.getOrNull()
        val secure = focus?.isPassword == true
        val type = focus?.inputType ?: 0
        val keyboard = focus?.packageName?.toString()
        return Triple(secure, type, keyboard)
    }
}
