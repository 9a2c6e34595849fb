/*
 * Checks the L language helper under Robolectric with a plain Application. It covers looking up
 * tables through t, falling back to Persian, storing the choice under "lang" in the "ui"
 * preferences, and formatting arguments. The @After hook resets to Persian because L's state and
 * the saved choice outlive each test.
 */
package ir.torvoro.fair.i18n

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // FairApp does not compile yet
class LTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @After
    fun persian() = L.set(ctx, L.PERSIAN)

    @Test
    fun readsTheLanguageTableFromAssets() {
        L.set(ctx, "en")
        assertEquals("Owner: Sara", t("مسئول: %s", "Sara"))
        L.set(ctx, "zh")
        assertEquals("负责人：Sara", t("مسئول: %s", "Sara"))
        // A string the table lacks shows its Persian source.
        assertEquals("نبود در جدول", t("نبود در جدول"))
    }

    @Test
    fun unknownLanguageFallsBackToPersianAndIsSaved() {
        L.set(ctx, "ar")
        assertTrue(L.rtl)
        // An unknown code falls back to fa, and fa is also what gets written to the preferences.
        L.set(ctx, "xx")
        assertEquals("fa", L.lang)
        assertEquals("fa", ctx.getSharedPreferences("ui", Context.MODE_PRIVATE).getString("lang", null))
    }

    @Test
    fun storedLanguageIsRestoredAtStartup() {
        L.set(ctx, "ru")
        L.set(ctx, "fa")
        // commit writes synchronously, so startup reads ru right away.
        ctx.getSharedPreferences("ui", Context.MODE_PRIVATE).edit().putString("lang", "ru").commit()
        L.startup(ctx)
        assertEquals("ru", L.lang)
        assertFalse(L.rtl)
    }

    @Test
    fun formatsArgumentsAndLiteralPercent() {
        // %% comes out as a single %.
        assertEquals("۵۰% پر", t("۵۰%% پر"))
        assertEquals("۳ عکس", t("%d عکس", 3))
        // A template that does not fit its arguments comes back unformatted.
        assertEquals("%d عکس", t("%d عکس", "سه"))
    }
}
