/*
 * Tests the live interpreter through the "مترجم" tab with the TestMic shadow, whose `level` sets
 * how loud the microphone hears. Each test starts a conversation, watches
 * `graph.conversations.state` for the session and its current turn, and writes speech into the
 * recorded file with `say`. The stored turns are then checked through the repository. Before each
 * test the microphone is granted, its level is zeroed and hands-free is turned off. After each
 * test the session is stopped and the settings are settled, so the next test starts clean.
 */
package ir.torvoro.fair.ui.conversation

import android.Manifest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.ui.gone
import ir.torvoro.fair.ui.until
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.audio.ConversationController.Ear
import ir.torvoro.fair.audio.RecordingService
import ir.torvoro.fair.audio.TestMic
import ir.torvoro.fair.audio.say
import ir.torvoro.fair.graph
import ir.torvoro.fair.settleSettings
import ir.torvoro.fair.signIn
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock

/** J12: the live interpreter of the "مترجم" tab. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestMic::class])
class LiveConversationTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val asking = "سلام، قیمت این دستگاه برای هزار عدد چقدر است؟"

    private fun waitFor(text: String) = rule.seen(text, substring = true)
    /**
     * A getter, so every call reads the current value; waitUntil lambdas therefore see updates. It
     * is null when no session is open.
     */
    private val session get() = graph.conversations.state.value

    @Before
    fun microphoneAllowedAndHeld() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        TestMic.level = 0
        // Turns start and end by button by default; the hands-free test switches this on through
        // the toggle.
        runBlocking { graph.settings.update { it.copy(handsFree = false) } }
    }

    @After
    fun closeTheSession() {
        runBlocking { graph.conversations.stop() }
        settleSettings()
    }

    /** Opens the interpreter tab's conversation; returns the session's asset id. */
    private fun startConversation(): String {
        rule.onNodeWithText("مترجم").performClick()
        rule.onNodeWithText("شروع گفتگو", substring = true).performClick()
        // The `!!` below relies on this wait having seen a session.
        rule.waitUntil(30_000) { session != null }
        return session!!.assetId
    }

    /** Tap my button, say [words] into the file being recorded, tap again. */
    private fun myTurn(assetId: String, words: String?) {
        rule.onNodeWithText("نگه دارید و صحبت کنید").performClick()
        // The turn's file is only known once turnId is set, so speech cannot be written earlier.
        rule.waitUntil(30_000) { session?.turnId != null }
        val clip = graph.files.turnFile(assetId, session!!.turnId!!)
        // With null words the clip keeps only what TestMic recorded, which is how the too-short
        // turn is produced.
        if (words != null) clip.say(words)
        rule.onNodeWithText("در حال ضبط… برای پایان رها کنید").performClick()
        rule.waitUntil(30_000) { session?.turnId == null }
    }

    @Test
    fun aConversationIsSpokenTypedReadAloudAndSaved() {
        graph.signIn()
        // The phone has no offline voice, so the translation is read by the relay's v1/tts clip.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val assetId = startConversation()

        myTurn(assetId, asking)
        waitFor("[zh] $asking")

        rule.onNodeWithContentDescription("نوشتن").performClick()
        rule.onNodeWithText("中文").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("这个价格包括运费吗？")
        rule.onNodeWithText("ترجمه").performClick()
        waitFor("[fa] 这个价格包括运费吗？")

        // Shown big for the other party, read aloud from there, and cut off.
        rule.onNodeWithText("[zh] $asking").performClick()
        rule.onNodeWithText("朗读", substring = true).performClick()
        rule.until { graph.voice.isSpeaking() }
        val spoken = runBlocking { graph.repo.turns(assetId) }.first { it.speaker == "me" }
        // Checks the first four bytes for "RIFF", the header of a WAV file.
        assertTrue(graph.files.ttsFile(spoken.id).readBytes().copyOfRange(0, 4).contentEquals("RIFF".toByteArray()))
        rule.onNodeWithText("قطع صدای ترجمه", substring = true).performClick()
        rule.gone("قطع صدای ترجمه", substring = true)
        assertFalse(graph.voice.isSpeaking())

        // Finish and save: the recording is the spoken turn's audio, and the microphone is let go.
        rule.onNodeWithText("پایان").performClick()
        // finishedAt turns positive only once the conversation has been saved.
        rule.waitUntil(30_000) { runBlocking { graph.repo.asset(assetId) }!!.finishedAt > 0 }
        val saved = runBlocking { graph.repo.asset(assetId) }!!
        // The saved size equals that of the one spoken turn's file.
        assertEquals(graph.files.turnFile(assetId, spoken.id).length(), saved.sizeBytes)
        assertEquals(1024L, saved.durationMs)
        assertFalse(saved.deleted)
        assertNull(session)
        // The recording service being stopped is what shows the microphone was let go.
        assertEquals(RecordingService::class.java.name, shadowOf(rule.activity.application).nextStoppedService.component!!.className)
        waitFor("گفتگوهای قبلی")
    }

    @Test
    fun handsFreeListeningCutsATurnAtAPauseAndHearsWhoSpoke() {
        graph.signIn()
        val assetId = startConversation()
        // onNode fails unless exactly one toggleable node exists, here the hands-free switch.
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(30_000) { graph.conversations.ear.value == Ear.WAITING }
        // Exactly one file starting with "listen-" must exist in the asset's turn folder once
        // listening waits.
        val listening = File(graph.files.root, "turns/$assetId").listFiles()!!.single { it.name.startsWith("listen-") }
        // Puts 4 s of speech starting 1.2 s into the listening file.
        listening.say("你好，这台机器的价格是多少？我们可以提供样品。", seconds = 4.0, at = 1.2)

        // Quiet room, someone talks for 0.8 s, then a pause: the pause ends the turn.
        fun hear(level: Int, ms: Int) {
            TestMic.level = level
            repeat(ms / 80) { ShadowSystemClock.advanceBy(80, TimeUnit.MILLISECONDS); Thread.sleep(90) }
        }
        hear(30, 640)
        hear(20_000, 800)
        hear(30, 1_200)

        waitFor("[fa] 你好，这台机器的价格是多少？")
        val turn = runBlocking { graph.repo.turns(assetId) }.single()
        assertEquals("them", turn.speaker)
        assertEquals("zh" to "fa", turn.sourceLang to turn.targetLang)
    }

    @Test
    fun aTurnTooShortIsDroppedAndARefusedOneWaitsWithItsReasonUntilRetried() {
        // This account's requests are refused; the refusal reason is waited for below.
        graph.signIn("broke")
        val assetId = startConversation()

        // A turn with no speech is too short and is dropped, so only one turn is stored below.
        myTurn(assetId, null)
        myTurn(assetId, asking)
        waitFor("اعتبار این حساب تمام شده است")
        val waiting = runBlocking { graph.repo.turns(assetId) }.single()
        assertEquals("pending", waiting.status)

        // After switching account, the retry of the pending turn goes through.
        graph.signIn("visitor")
        rule.onNodeWithContentDescription("تلاش دوباره").performClick()
        waitFor("[zh] $asking")
        // One file is left in the folder, which is the retried turn's clip; the dropped turn left
        // none.
        assertEquals(1, File(graph.files.root, "turns/$assetId").listFiles()!!.size)
    }
}
