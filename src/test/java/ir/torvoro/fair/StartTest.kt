package ir.torvoro.fair

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsSignInThenTheFiveTabsOnceSignedIn() {
        val nm = graph.context.getSystemService(NotificationManager::class.java)
        assertEquals(setOf("recording", "files", "ready"), nm.notificationChannels.map { it.id }.toSet())
        rule.onNodeWithText("ورود به حساب", substring = true).assertExists()

        graph.signIn()
        for (tab in listOf("نمایشگاه", "جلسات", "مترجم", "هزینه\u200cها", "دیکته")) {
            rule.waitUntil(30_000) { rule.onAllNodesWithText(tab).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class OpenIntentTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun intent(vararg extras: Pair<String, Any>) =
        Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).apply {
            extras.forEach { (k, v) -> if (v is Boolean) putExtra(k, v) else putExtra(k, v as String) }
        }

    private fun launch(vararg extras: Pair<String, Any>) = Robolectric.buildActivity(MainActivity::class.java, intent(*extras)).setup()

    private fun shows(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun anIntentOpensDictationPreflightOrAMeeting() {
        graph.signIn()
        val meeting = runBlocking {
            graph.repo.createMeeting().also { graph.repo.saveBooth(it.copy(companyFa = "جلسه با آکمه")) }
        }
        val running = launch(MainActivity.EXTRA_OPEN to MainActivity.OPEN_DICTATION)
        shows("زبان دیکته")
        // A later intent reaches the running activity and switches the screen.
        running.newIntent(intent(MainActivity.EXTRA_OPEN to MainActivity.OPEN_MEETING + meeting.id))
        shows("جلسه با آکمه")
        running.newIntent(intent(MainActivity.EXTRA_OPEN to MainActivity.OPEN_PREFLIGHT))
        shows("سرور اصلی")
    }

    @Test
    fun askMicAsksForTheMicrophoneOnlyWhenItIsMissing() {
        graph.signIn()
        val asked = shadowOf(launch(MainActivity.EXTRA_ASK_MIC to true).get()).lastRequestedPermission
        assertTrue(Manifest.permission.RECORD_AUDIO in asked.requestedPermissions)
        shadowOf(ApplicationProvider.getApplicationContext<FairApp>())
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        assertNull(shadowOf(launch(MainActivity.EXTRA_ASK_MIC to true).get()).lastRequestedPermission)
    }
}
