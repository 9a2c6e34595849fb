package ir.torvoro.fair.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.graph
import ir.torvoro.fair.settleSettings
import java.io.File
import java.time.Duration
import kotlin.coroutines.cancellation.CancellationException
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import java.util.Locale
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

/** Whether the screens run on Compose's own recomposer and the main thread's clock ([mainActivityRule]). */
@Volatile private var phoneClock = false

/**
 * MainActivity under test as on a phone: its screens recompose on Compose's own recomposer, so their
 * coroutines resume on the main thread and wait on its clock (the test rule's recomposer resumes
 * them on whatever thread their awaited work ended, where navigation fails).
 */
@OptIn(InternalComposeUiApi::class)
internal fun mainActivityRule(): AndroidComposeTestRule<TestRule, MainActivity> {
    val scenario = ActivityScenarioRule(MainActivity::class.java)
    val phone = TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                phoneClock = true
                // Endless animations stop at once, as under the test's recomposer: none draws frames for ever.
                val noEndless = object : InfiniteAnimationPolicy {
                    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = throw CancellationException()
                }
                try {
                    WindowRecomposerPolicy.withFactory({ it.createLifecycleAwareWindowRecomposer(noEndless) }) {
                        scenario.apply(base, description).evaluate()
                    }
                } finally {
                    settleSettings()
                }
            }
        }
    }
    return AndroidComposeTestRule(phone) { var a: MainActivity? = null; scenario.scenario.onActivity { a = it }; a!! }
}

/**
 * Waits for [condition] while the main thread runs what the app posted to it; on a phone's clock 50 ms
 * pass before each look (in one step, so an endless animation draws one frame, not each of them).
 */
internal fun ComposeTestRule.until(seconds: Int = 60, condition: () -> Boolean) = waitUntil(seconds * 1000L) {
    if (phoneClock) ShadowSystemClock.advanceBy(Duration.ofMillis(50))
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

/** Waits until a node shows [text] (or contains it, with [substring]). */
internal fun ComposeTestRule.seen(text: String, substring: Boolean = false, seconds: Int = 60) =
    until(seconds) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Waits until no node shows [text]. */
internal fun ComposeTestRule.gone(text: String, substring: Boolean = false, seconds: Int = 60) =
    until(seconds) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

/** Scrolls the screen's list (the outermost, when lists nest) until [node] is in view, once it is there. */
internal fun ComposeTestRule.scrollTo(node: SemanticsMatcher, seconds: Int = 60) = until(seconds) {
    runCatching { onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(node) }.isSuccess
}

/** Scrolls the screen's list until a node shows [text] (the default screen is small: 320×470 dp). */
internal fun ComposeTestRule.reach(text: String, substring: Boolean = false, seconds: Int = 60) =
    scrollTo(hasText(text, substring), seconds)

/** Taps [node] once it is on screen. */
internal fun ComposeTestRule.tap(node: SemanticsMatcher, seconds: Int = 60) {
    until(seconds) { onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
    onNode(node).performClick()
}

/**
 * Meets the constraints and delays of the unique work [name] as the app enqueues it, while the main
 * thread runs, until [done]: a screen may ask for the work after what was enqueued before has ended.
 */
internal fun ComposeTestRule.driveWork(name: String, seconds: Int = 60, done: () -> Boolean) {
    val driver = WorkManagerTestInitHelper.getTestDriver(graph.context)!!
    until(seconds) {
        WorkManager.getInstance(graph.context).getWorkInfosForUniqueWork(name).get()
            .filter { it.state == WorkInfo.State.ENQUEUED }
            .forEach { driver.setAllConstraintsMet(it.id); driver.setInitialDelayMet(it.id) }
        done()
    }
}

/** The system back, as the user gives it. */
internal fun AndroidComposeTestRule<*, out ComponentActivity>.back() = runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }

/** Waits until the latest toast says [text] (the main thread runs meanwhile). */
internal fun ComposeTestRule.toastSays(text: String, seconds: Int = 60) =
    until(seconds) { waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

/** Taps the bottom tab (or any clickable node) labelled [label]. */
internal fun ComposeTestRule.tab(label: String) {
    seen(label)
    onNode(hasText(label) and hasClickAction()).performClick()
}

/** Gives the device's text-to-speech engine an installed, offline Chinese voice and returns the engine. */
internal fun chineseVoice(): ShadowTextToSpeech {
    val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    engine.onInitListener.onInit(TextToSpeech.SUCCESS)
    ShadowTextToSpeech.addVoice(Voice("zh-CN-local", Locale.SIMPLIFIED_CHINESE, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet()))
    return engine
}

/** The file the app is recording into now, under [dir] (the microphone creates it when prepared). */
internal fun recordingIn(dir: File): File? = dir.listFiles()?.filter { it.isFile }?.maxByOrNull { it.lastModified() }

/** The next activity that [activity] starts, once the tap's work on the main thread has started it. */
internal fun ComposeTestRule.started(activity: Activity): Intent {
    until { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** The next activity that [activity] starts for a result, once it has. */
internal fun ComposeTestRule.startedForResult(activity: Activity): ShadowActivity.IntentForResult {
    until { shadowOf(activity).peekNextStartedActivityForResult() != null }
    return shadowOf(activity).nextStartedActivityForResult
}
