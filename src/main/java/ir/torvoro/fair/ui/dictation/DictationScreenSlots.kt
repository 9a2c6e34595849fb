/*
 * Holds the dictation screen's fixed UI pieces as top-level composable lambdas that can be handed
 * straight to slot parameters. None of them keeps state, and every visible string goes through t
 * before display.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.torvoro.fair.i18n.t

/**
 * The ColumnScope receiver means this can only be placed inside a Column. It shows the sign-in
 * prompt in the theme's error color, and the 12.dp padding is its only spacing.
 */
internal val signInRequiredContent: @Composable ColumnScope.() -> Unit = {
        Text(
            t("برای کار کردن، در تنظیمات وارد حساب شوید."),
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.error,
        )
    }

internal val dictationPlaceholder: @Composable () -> Unit = {
                Text(t("متن دیکته‌شده اینجا می‌آید…"))
            }

/**
 * The icon has a null contentDescription, so screen readers skip it and read only the label. The
 * two leading spaces in the label are the only gap between the icon and the text.
 */
internal val copyButtonContent: @Composable RowScope.() -> Unit = {
                            Icon(Icons.Default.ContentCopy, contentDescription = null)
                            Text(t("  کپی")) }

internal val clearButtonContent: @Composable RowScope.() -> Unit = { Text(t("پاک")) }

internal val turnOffButtonContent: @Composable RowScope.() -> Unit = { Text(t("خاموش کردن")) }

internal val openAppInfoButtonContent: @Composable RowScope.() -> Unit = { Text(t("باز کردن اطلاعات برنامه")) }
