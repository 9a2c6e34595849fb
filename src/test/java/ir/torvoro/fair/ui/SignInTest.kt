package ir.torvoro.fair.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.graph
import ir.torvoro.fair.useStandIns
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp") // the whole form in view: scrolling hangs under the main-thread dispatcher
class SignInTest {
    // The screen's coroutines resume on the main thread, as on a phone (the default test
    // dispatcher would resume them on the network thread, where a toast cannot be shown).
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())

    /** Only the server is set before the app opens; the token is cleared because settings outlive a test in this JVM. */
    private fun openSignedOut() {
        graph.useStandIns()
        runBlocking { graph.settings.update { it.copy(token = "") } }
        ActivityScenario.launch(MainActivity::class.java)
        rule.seen("ورود به حساب", substring = true)
    }

    private fun left(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left

    @Test
    fun signInOnTheScreenShowsTheTabsAndTheFirstPullBringsTheAccount() {
        openSignedOut()
        // The language picked here applies at once; back to Persian for the rest.
        rule.onNodeWithText("English").performClick()
        rule.seen("  Sign in to account")
        rule.onNodeWithText("فارسی").performClick()
        rule.seen("  ورود به حساب")

        rule.onNodeWithText("نام حساب").performTextInput("visitor")
        rule.onNodeWithText("رمز").performTextInput("visitor-pass")
        rule.onNodeWithText("  ورود به حساب").performClick()
        rule.seen("مترجم")
        rule.toastSays("وارد شدید: Visitor (stand-in)")

        // What the account holds arrives after the first pull: its meetings from the handoff.
        rule.tab("جلسات")
        rule.seen("Supplier call")
    }

    @Test
    fun aWrongPasswordIsRefusedAndEachLanguageHasItsTableAndDirection() {
        openSignedOut()
        rule.onNodeWithText("نام حساب").performTextInput("visitor")
        rule.onNodeWithText("رمز").performTextInput("not-the-pass")
        rule.onNodeWithText("  ورود به حساب").performClick()
        rule.toastSays("حساب یا رمز اشتباه است")
        rule.seen("  ورود به حساب")

        val button = mapOf(
            "中文" to "  登录账户", "English" to "  Sign in to account", "العربية" to "  تسجيل الدخول إلى الحساب",
            "Русский" to "  Войти в аккаунт", "فارسی" to "  ورود به حساب",
        )
        for ((chip, signIn) in button) {
            rule.onNodeWithText(chip).performClick()
            rule.seen(signIn)
            // Chips run from the start edge: right to left in Persian and Arabic, left to right otherwise.
            val rtl = chip == "فارسی" || chip == "العربية"
            assertEquals(chip, rtl, left("فارسی") > left("Русский"))
        }
    }
}
