/*
 * These Robolectric tests drive MainActivity through its Compose tree to check the settings
 * screen: language pickers, the processing toggle and the yuan rate are read back from
 * graph.settings, switching the app language relabels screens and tabs, and signing out clears the
 * stored token. They also check the credit line each account shows, the line shown when the server
 * cannot be reached, and the AI usage dashboard's count of today's calls. Each test signs in
 * through graph first and then reaches settings through openSettings.
 */
package ir.torvoro.fair.ui.settings

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.data.settings.ServerConfig
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.back
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.signedOutAtStart
import ir.torvoro.fair.util.Ids
import ir.torvoro.fair.util.Money
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A narrow but very tall window lets long settings screens lay out further without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class SettingsTest {
    /**
     * Order 0 makes this the outer rule, so the signed-out state is in place before the activity
     * rule at order 1 launches MainActivity.
     */
    @get:Rule(order = 0)
    val signedOut = signedOutAtStart()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waiting for the home screen title first means the settings icon exists before it is clicked.
     */
    private fun openSettings() {
        rule.seen("نمایشگاه")
        rule.onNodeWithContentDescription("تنظیمات").performClick()
    }

    @Test
    fun settingsKeepLanguagesTogglesAndRatesShowTheAccountAndSignOut() {
        // Signing in through graph, outside the UI, lets the test start from a known account.
        graph.signIn()
        runBlocking {
            // One AI call starts the plan of the account.
            graph.relay.translate("سلام", "fa", "zh", null)
            // These starting values differ from each value set below, so the later wait can only
            // pass once the UI has written the changes.
            graph.settings.update { it.copy(myLang = "fa", theirLang = "zh", autoProcess = true, cnyRate = "") }
        }
        openSettings()
        rule.seen("وارد شده: Visitor (stand-in)")
        rule.seen("روز مانده", substring = true)
        // The screen shows the device id in its Ids.short form, so the test builds the same form
        // to find it.
        rule.seen(Ids.short(runBlocking { graph.settings.current() }.deviceId), substring = true)

        // The other side speaks English; no automatic processing; the yuan at 5200 toman.
        rule.onAllNodesWithText("English")[2].performClick()
        // The first toggleable node is the automatic-processing switch, so one click turns it from
        // true to false.
        rule.onAllNodes(isToggleable())[0].performClick()
        // The yuan rate field is the text-editable node labelled with Money.currencyLabel("CNY").
        rule.onNode(hasText(Money.currencyLabel("CNY")) and hasSetTextAction()).performTextInput("5200")
        // Settings are written asynchronously, so the test polls storage for up to 30 seconds;
        // checking myLang as well confirms that changing the other side's language left it at
        // "fa".
        rule.waitUntil(30_000) {
            runBlocking { graph.settings.current() }.let { it.theirLang == "en" && !it.autoProcess && it.cnyRate == "5200" && it.myLang == "fa" }
        }
        // The app's own language follows at once.
        rule.onAllNodesWithText("English")[0].performClick()
        rule.seen("Settings")
        // So do the bottom tabs.
        rule.back()
        // Going back shows that the bottom tabs were relabelled too, not just the settings screen.
        listOf("Fair", "Meetings", "Interpreter", "Expenses", "Dictation").forEach { rule.seen(it) }
        rule.onNodeWithContentDescription("Settings").performClick()
        // Index 0 is again the app language picker, which switches the UI back to Persian.
        rule.onAllNodesWithText("فارسی")[0].performClick()
        rule.seen("تنظیمات")

        // The text is matched with its leading spaces exactly as shown.
        rule.onNodeWithText(" خروج").performClick()
        rule.seen("  ورود به حساب")
        assertEquals("", runBlocking { graph.settings.current() }.token)
    }

    @Test
    fun theCreditLineFollowsTheAccountAndSaysWhenItCannotBeRead() {
        // Each account is signed in, its credit line checked, and then the test goes back to home
        // so openSettings can find the home title again.
        for ((account, line) in listOf(
            "expired" to "اشتراک تمام شده؛ برای تمدید با فروشنده تماس بگیرید",
            "broke" to "اعتبار: 0 تومان",
        )) {
            graph.signIn(account)
            openSettings()
            rule.seen(line)
            rule.back()
        }
        // Pointing the primary server at an unreachable local address makes the status unreadable,
        // which selects the fallback line.
        runBlocking { graph.settings.update { it.copy(primary = ServerConfig("http://127.0.0.1:9")) } }
        openSettings()
        rule.seen("وضعیت اشتراک الان در دسترس نیست")
    }

    @Test
    fun theUsageDashboardCountsTodaysAiCallsAndRefreshes() {
        graph.signIn()
        // A single translate call makes today's count at least 1 before the dashboard opens.
        runBlocking { graph.relay.translate("سلام", "fa", "zh", null) }
        openSettings()
        rule.onNodeWithText("مصرف هوش مصنوعی").performClick()
        rule.seen("ترجمه\u0654 متن")
        // The count is read as the number before the first space in the first matching row, so a
        // row reading "3 …" gives 3.
        fun today() = rule.onAllNodesWithText("درخواست · ", substring = true)[0].fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text.substringBefore(" ").toInt()
        val before = today()
        assertTrue(before >= 1)
        // A tts call adds another request, and the refresh button must bring the count above its
        // earlier value.
        runBlocking { graph.relay.tts("你好", "zh") }
        rule.onNodeWithContentDescription("تازه\u200cسازی").performClick()
        rule.waitUntil(30_000) { today() > before }
        rule.seen("خواندن با صدا (سرور)")
    }
}
