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
 * The object is built once, so each lambda is a single shared instance. The three with a RowScope
 * receiver fit slots that call their content inside a Row, such as Material3 button content. The
 * rest fit plain composable slots.
 */
internal object EventsScreenSlots {
    val title: @Composable () -> Unit = { Text(t("نمایشگاه\u200cها")) }

    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = t("بازگشت"))
    }

    val addIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = t("افزودن"))
    }

    val editText: @Composable RowScope.() -> Unit = { Text(t("ویرایش")) }

    val dialogTitle: @Composable () -> Unit = { Text(t("نمایشگاه")) }

    val nameLabel: @Composable () -> Unit = { Text(t("نام")) }

    val cityLabel: @Composable () -> Unit = {
        Text(t("شهر (انگلیسی\u060c برای نام پوشه)"))
    }

    val startLabel: @Composable () -> Unit = { Text(t("شروع (\u0645\u062b\u0644\u0627\u064b 2026-10-23)")) }

    val endLabel: @Composable () -> Unit = { Text(t("پایان")) }

    val saveText: @Composable RowScope.() -> Unit = { Text(t("ذخیره")) }

    val cancelText: @Composable RowScope.() -> Unit = { Text(t("انصراف")) }
}
