/*
 * Holds three fixed composable lambdas as vals on one object: a row label, a back-arrow icon and a
 * title. Each takes no arguments and reads no state, so one instance per object serves every call.
 * All text is passed through t.
 */
package ir.torvoro.fair.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ir.torvoro.fair.i18n.t

// Static composable lambdas used by PreflightScreen.
internal object PreflightScreenSlots {

    /**
     * The RowScope receiver means this lambda can only be passed where a row receiver is supplied.
     */
    internal val fullCheckButtonContent: @Composable RowScope.() -> Unit = {
        Text(t("بررسی کامل (همراه با تست ترجمه)"))
    }

    /**
     * The description is given so the icon still names the back action without visible text.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = t("بازگشت")
        )
    }

    internal val title: @Composable () -> Unit = {
        Text(t("بررسی آمادگی"))
    }
}
