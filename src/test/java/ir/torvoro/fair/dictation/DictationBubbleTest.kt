/*
 * Plays one dictation into another app through the DictationBubble accessibility service. The test
 * seeds a word replacement, a snippet, a typing app with the email category and a formal email
 * tone. It builds a focused editable node that stores any ACTION_SET_TEXT into its own text, and
 * gives the service that node and an input-method window. It then finds the mic key among the
 * views the service added, taps it to record, writes a clip into the recording file, taps again,
 * and waits until the field holds the finished sentence. The until helper pumps the main looper
 * while work on other threads runs.
 */
package ir.torvoro.fair.dictation

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import ir.torvoro.fair.data.db.SnippetEntity
import ir.torvoro.fair.data.db.TypingAppEntity
import ir.torvoro.fair.data.db.WordEntity
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import ir.torvoro.fair.audio.TestMic
import ir.torvoro.fair.audio.say
import ir.torvoro.fair.ui.recordingIn
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.AccessibilityWindowInfoBuilder
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestMic::class])
class DictationBubbleTest {
    /** Lets the service's main-thread work run while the relay answers. */
    private fun <T> until(what: String, seconds: Int = 30, value: () -> T?): T {
        // The deadline is in wall-clock time, since the looper clock is advanced separately.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            value()?.let { return it }
            // check throws IllegalStateException with the label once the time is up.
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            // Advances the main looper by 20 ms, then sleeps 20 ms so that work on other threads
            // can move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        // Down and up at the view's centre, 80 ms apart, so the view sees a full tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width / 2f, v.height / 2f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, v.width / 2f, v.height / 2f, 0))
    }

    /**
     * Depth-first search of this view and its children for the given content description; returns
     * null when none has it.
     */
    private fun View.described(text: String): View? =
        if (contentDescription == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).described(text) } }

    @Test
    fun theMicKeyTypesTheDictationWithWordsSnippetAndTheAppsToneIntoTheFocusedField() {
        // Dictation records audio, so the permission is granted first.
        shadowOf(graph.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        graph.signIn()
        runBlocking {
            val now = System.currentTimeMillis()
            graph.settings.update { it.copy(dictLang = "fa").withTone(Category.EMAIL, Tone.FORMAL) }
            // A replacement that holds its word is applied once.
            graph.db.words().upsert(WordEntity("w-torvoro", "torvoro", "Torvoro Fair", now))
            graph.db.snippets().upsert(SnippetEntity("s-phone", "my phone", "+98 21 5555 0101", now))
            graph.db.typingApps().upsert(TypingAppEntity("com.example.mail", "Mail", "email", now, now))
        }

        // Another app: its focused text field (which takes what is set into it), and the keyboard up.
        val field = AccessibilityNodeInfo.obtain().apply {
            packageName = "com.example.mail"; isEditable = true; isFocused = true
            // The cursor sits at index 6, after the text already there, which is where the
            // dictation is typed.
            inputType = InputType.TYPE_CLASS_TEXT; text = "Hi Li,"; setTextSelection(6, 6)
        }
        // Stores each ACTION_SET_TEXT argument in field.text so the test can read what the service
        // typed; every action reports success.
        shadowOf(field).setOnPerformActionListener { action, args ->
            if (action == AccessibilityNodeInfo.ACTION_SET_TEXT) {
                field.text = args!!.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE)
            }
            true
        }
        val root = AccessibilityNodeInfo.obtain().apply { packageName = "com.example.mail" }
        shadowOf(root).addChild(field)

        val bubble = Robolectric.setupService(DictationBubble::class.java)
        shadowOf(bubble).setRootInActiveWindow(root)
        // An input-method window from y 300 to 470 tells the service that the keyboard is up and
        // where it is.
        shadowOf(bubble).setWindows(listOf(
            AccessibilityWindowInfoBuilder.newBuilder().setType(AccessibilityWindowInfo.TYPE_INPUT_METHOD)
                .setBoundsInScreen(Rect(0, 300, 320, 470)).build(),
        ))
        // The system connects the service once it is switched on.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(bubble)
        bubble.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = "com.example.mail" })

        val windows = Shadow.extract<ShadowWindowManagerImpl>(bubble.getSystemService(WindowManager::class.java))
        // The mic key is found by its content description in any view the service added to the
        // window manager.
        val mic = until("the keys over the keyboard") { windows.views.firstNotNullOfOrNull { it.described("دیکته") } }
        // Meanwhile the app's saved category (email, so a formal tone) is read from the database.
        repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        tap(mic)
        // Waits for the mic to prepare a recording file under the cache dictation folder.
        val clip = until("recording") { recordingIn(File(bubble.cacheDir, "dictation")) }
        // Three seconds round to 47 frames, and the sentence rides in the first.
        clip.say("i can't attend, torvoro will call from my phone", seconds = 3.0)
        tap(mic)
        // The expected text is appended after the existing text with a space, with "can't" written
        // out for the formal tone, the word replacement applied once, the cue swapped for the
        // snippet, and a closing period.
        until("the text in the field") {
            field.text?.toString()?.takeIf { it == "Hi Li, I cannot attend, Torvoro Fair will call from +98 21 5555 0101." }
        }
        // The app dictated into is listed for its style.
        until("the app listed") { runBlocking { graph.db.typingApps().get("com.example.mail") }?.takeIf { it.lastUsedAt > 0 } }
    }
}
