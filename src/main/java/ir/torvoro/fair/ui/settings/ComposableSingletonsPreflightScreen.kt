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
internal object ComposableSingletonsPreflightScreen {

    /**
     * The RowScope receiver means this lambda can only be passed where a row receiver is supplied.
     */
    internal val `lambda$1323848265`: @Composable RowScope.() -> Unit = {
        Text(t("بررسی کامل (همراه با تست ترجمه)"))
    }

    /**
     * The description is given so the icon still names the back action without visible text.
     */
    internal val `lambda$-1893768449`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = t("بازگشت")
        )
    }

    internal val `lambda$-1785122913`: @Composable () -> Unit = {
        Text(t("بررسی آمادگی"))
    }
}
