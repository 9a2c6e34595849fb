/*
 * Holds the fixed composable pieces of the events screen: a title, back and add icons, field
 * labels, and edit, save and cancel button texts. Each one is a lambda that shows an icon or text
 * through t. Screen code can pass them straight into slot parameters rather than building new
 * lambdas on every recomposition.
 */
package ir.torvoro.fair.ui.events

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.torvoro.fair.i18n.t

/**
 * The object is built once, so each lambda is a single shared instance. The four with a RowScope
 * receiver fit slots that call their content inside a Row, such as Material3 button content. The
 * rest fit plain composable slots.
 */
internal object ComposableSingletonsEventsScreen {
    // Lambda #1
    val lambda_m1270159469: @Composable () -> Unit = { Text(t("نمایشگاه\u200cها")) }

    // Lambda #2
    val lambda_1466596083: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = t("بازگشت"))
    }

    // Lambda #3
    val lambda_m307122970: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = t("افزودن"))
    }

    // Lambda #4
    val lambda_m441386442: @Composable RowScope.() -> Unit = { Text(t("ویرایش")) }

    // Lambda #5
    val lambda_334607167: @Composable () -> Unit = { Text(t("نمایشگاه")) }

    // Lambda #6
    val lambda_m706638962: @Composable () -> Unit = { Text(t("نام")) }

    // Lambda #7
    val lambda_772647095: @Composable () -> Unit = {
        Text(t("شهر (انگلیسی\u060c برای نام پوشه)"))
    }

    // Lambda #8
    val lambda_m1724869738: @Composable () -> Unit = { Text(t("شروع (\u0645\u062b\u0644\u0627\u064b 2026-10-23)")) }

    // Lambda #9
    val lambda_72580725: @Composable () -> Unit = { Text(t("پایان")) }

    // Lambda #10
    val lambda_1077094822: @Composable RowScope.() -> Unit = { Text(t("ذخیره")) }

    // Lambda #11
    val lambda_387263332: @Composable RowScope.() -> Unit = { Text(t("انصراف")) }
}
