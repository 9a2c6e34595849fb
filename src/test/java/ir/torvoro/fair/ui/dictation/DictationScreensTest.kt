/*
 * Tests the "دیکته" tab. The first test grants the microphone and simulates the bubble being
 * switched on in accessibility settings. It then dictates a clip whose relay text lands in the
 * try-out field, and picks languages, checking that English leaves the translation list. The
 * second test sets a tone for each kind of app and a kind for each app, reading the results back
 * from settings and from the typing-apps table.
 */
package ir.torvoro.fair.ui.dictation

import android.Manifest
import android.provider.Settings
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.data.db.TypingAppEntity
import ir.torvoro.fair.dictation.Category
import ir.torvoro.fair.dictation.Tone
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import ir.torvoro.fair.audio.TestMic
import ir.torvoro.fair.audio.say
import ir.torvoro.fair.ui.back
import ir.torvoro.fair.ui.recordingIn
import java.io.File
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.signedOutAtStart
import ir.torvoro.fair.ui.tab
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestMic::class])
class DictationScreensTest {
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun theDictationTabSetsUpTheBubbleTriesADictationAndPicksLanguages() {
        graph.signIn()
        // Dictation and translation languages and a casual tone for the other kind are set before
        // the tab is first shown.
        runBlocking { graph.settings.update { it.copy(dictLang = "fa", dictTo = "zh").withTone(Category.OTHER, Tone.CASUAL) } }
        rule.tab("دیکته")

        // Step 1, the microphone; step 2, the bubble switched on in the phone's accessibility settings.
        rule.onNodeWithText("دادن اجازه").performClick()
        // The permission button asks for the microphone only.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        rule.onNodeWithText("باز کردن تنظیمات").performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(rule.activity).nextStartedActivity.action)
        // Writing the bubble's component name here stands for the user switching it on in the
        // settings just opened.
        Settings.Secure.putString(
            rule.activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "ir.torvoro.fair/ir.torvoro.fair.dictation.DictationBubble",
        )
        // Moving to STARTED and back to RESUMED makes the screen resume, where it reads the
        // accessibility setting again.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.seen("دکمه\u0654 میکروفون روشن است.")

        // The try-out field: speak, stop, and the relay's text lands in the field.
        rule.onNodeWithText("  صحبت کنید").performClick()
        val clips = File(graph.context.cacheDir, "dictation")
        // A clip file appears in the dictation folder only once recording has begun.
        rule.waitUntil(30_000) { recordingIn(clips) != null }
        recordingIn(clips)!!.say("hello from the canton fair stand", seconds = 3.0)
        rule.onNodeWithText("  پایان").performClick()
        rule.seen("Hello from the canton fair stand.")

        // Dictating in English takes English out of the translation languages.
        rule.onAllNodesWithText("English")[0].performClick()
        // After English becomes the dictation language, only one "English" node remains, since it
        // left the translation list.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("English").fetchSemanticsNodes().size == 1 }
        // onLast picks the last "Русский" node on screen.
        rule.onAllNodesWithText("Русский").onLast().performClick()
        // Both values come from one settings read: dictation in English and translation to
        // Russian.
        rule.waitUntil(30_000) { runBlocking { graph.settings.current() }.let { it.dictLang == "en" && it.translateTo == "ru" } }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun eachKindOfAppGetsItsToneAndEachAppItsKind() {
        graph.signIn()
        runBlocking {
            graph.settings.update { it.withTone(Category.EMAIL, Tone.FORMAL) }
            graph.db.typingApps().upsert(TypingAppEntity("com.example.notes", "Notes", null, 1L, 1L))
        }
        rule.tab("دیکته")
        rule.onNodeWithText("سبک\u200cها").performClick()
        rule.seen("Notes")

        // Very casual for e-mail (the third kind).
        rule.onAllNodes(hasText("خودمانی") and hasClickAction())[2].performClick()
        rule.waitUntil(30_000) { runBlocking { graph.settings.current() }.tone(Category.EMAIL) == Tone.VERY_CASUAL }
        // Notes counts as e-mail; picking the kind it is detected as ("other") stores none again.
        rule.onAllNodes(hasText("ایمیل") and hasClickAction()).onLast().performClick()
        rule.waitUntil(30_000) { runBlocking { graph.db.typingApps().get("com.example.notes")?.category } == "email" }
        rule.onAllNodes(hasText("سایر") and hasClickAction()).onLast().performClick()
        // A null category means the app's kind is detected rather than stored.
        rule.waitUntil(30_000) { runBlocking { graph.db.typingApps().get("com.example.notes")?.category } == null }

        // Back on the tab, the summary shows the tone now set for e-mail.
        rule.back()
        rule.seen("ایمیل: خودمانی", substring = true)
    }
}
