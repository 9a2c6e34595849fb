/*
 * Follows a photo of a sign through the translator tab. The photo is picked from the gallery and
 * read while the account has no credit, then read again after a normal sign-in. One line is then
 * shown large in a dialog and read aloud. The test answers the photo picker itself on the shadow
 * activity. chineseVoice supplies the text-to-speech engine, and that engine's last spoken text is
 * what ends the test.
 */
package ir.torvoro.fair.sign

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.graph
import ir.torvoro.fair.jpegWithText
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.chineseVoice
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.signedOutAtStart
import ir.torvoro.fair.ui.tab
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignReadingTest {
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun aPickedSignIsReadAgainAfterNoCreditThenShownBigAndReadAloud() {
        graph.signIn("broke")
        // chineseVoice takes the last TextToSpeech instance created, so it is called only once the
        // activity is running and signed in.
        val engine = chineseVoice()
        rule.tab("مترجم")

        // Pick a photo of a sign from the gallery.
        val photo = File(graph.context.cacheDir, "street.jpg").apply { writeBytes(jpegWithText("出口\n地铁站")) }
        rule.onNodeWithContentDescription("از گالری").performClick()
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.action)
        // The pick intent is consumed and answered with RESULT_OK and the photo's file Uri.
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // Without credit the reading fails and offers to read again.
        rule.seen("خوانده نشد", substring = true)
        // Switches to the default account before the retry, after the "broke" account's reading
        // has failed.
        graph.signIn()
        rule.onNodeWithText("دوباره").performClick()
        rule.seen("[fa] 地铁站")

        // A line shown big, and read aloud from there.
        rule.onNodeWithText("[fa] 地铁站").performClick()
        rule.onNode(hasText("[fa] 地铁站") and hasAnyAncestor(isDialog())).assertExists()
        // The test taps the second clickable node in the dialog and depends on that order.
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog()))[1].performClick()
        rule.waitUntil(30_000) { rule.waitForIdle(); engine.lastSpokenText == "地铁站" }
    }
}
