package ir.torvoro.fair.ui.conversation

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

/** نگه‌داشتن برای صحبت: با فشردن ضبط شروع می‌شود؛ رهاکردن در حالت ضبط یا پس از ۶۰۰ میلی‌ثانیه آن را متوقف می‌کند. */
internal suspend fun PressGestureScope.talkButtonPress(
    offset: Offset,
    isListening: State<Boolean>,
    start: State<() -> Unit>,
    stop: State<() -> Unit>,
) {
    // Read before starting, so the release knows whether this press began recording or ends a
    // running one.
    val wasListening = isListening.value
    if (!wasListening) start.value()
    val t0 = System.currentTimeMillis()
    tryAwaitRelease()
    // A release within 600 ms after starting keeps recording running, which makes a quick tap a
    // toggle.
    if (wasListening) stop.value()
    else if (System.currentTimeMillis() - t0 >= 600L) stop.value()
}
