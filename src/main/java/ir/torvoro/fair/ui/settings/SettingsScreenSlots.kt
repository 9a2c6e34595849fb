/*
 * Supplies the fixed parts of the settings screen as vals on one object. These are a title and a
 * back icon, a logout row, section headers and a help note for list items, and a version line.
 * Lambdas typed with LazyItemScope can only be emitted inside a lazy list's item block. The
 * RowScope one needs a row receiver, and the plain ones fit any slot. None takes parameters or
 * reads state, which is what lets a single object hold them.
 */
package ir.torvoro.fair.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.SectionTitle

// Static composable lambdas used by SettingsScreen.
internal object SettingsScreenSlots {

    internal val title: @Composable () -> Unit = {
        Text(t("تنظیمات"))
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = t("بازگشت")
        )
    }

    /**
     * The null description leaves the Text to name the action. The leading space in the label is
     * the only gap between icon and text, because no spacer is placed.
     */
    internal val signOutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.Logout, contentDescription = null)
        Text(t(" خروج"))
    }

    internal val accountTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(t("حساب"))
    }

    internal val languagesTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(t("زبان‌ها و ترجمه"))
    }

    internal val costsTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(t("هزینه‌ها"))
    }

    /**
     * The note explains that the costs rows are rates per unit in toman. It uses bodySmall so it
     * reads as secondary to the SectionTitle headers around it.
     */
    internal val ratesNote: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = t("هر واحد چند تومان است (نرخ بازار). جمع هزینه‌ها با این نرخ‌ها به یوان و تومان حساب می‌شود."),
            style = MaterialTheme.typography.bodySmall
        )
    }

    internal val aboutTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(t("درباره"))
    }

    /**
     * The label carries a %s placeholder, and the version text is passed to t as a separate
     * argument rather than joined into the string.
     */
    internal val versionLine: @Composable () -> Unit = {
        Text(t("نسخه %s", "0.26.0"))
    }
}
