/*
 * Supplies the styles screen's title, back icon and intro paragraph as stateless composable
 * lambdas, with each string passed through t. The back icon gets a spoken description rather than
 * a null one, so screen readers have something to announce for it.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ir.torvoro.fair.i18n.t

internal val stylesTitle: @Composable () -> Unit = {
            Text(
                t("سبک‌ها"),
            )
        }

internal val stylesBackIcon: @Composable () -> Unit = {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = t("بازگشت"),
                )
            }

/**
 * The LazyItemScope receiver lets this serve as a lazy list item's content. The onSurfaceVariant
 * color renders the intro in a muted tone next to the primary text.
 */
internal val stylesIntroItem: @Composable LazyItemScope.() -> Unit = {
                Text(
                    t("سفرنگار بسته به جایی که می‌نویسید لحن را تنظیم می‌کند: در ایمیل رسمی‌تر، در پیام‌رسان خودمانی‌تر. برای هر نوع، سبک دلخواهتان را انتخاب کنید. روی کیبورد هم با زدن دکمهٔ سبک، سبک همان نوع عوض می‌شود."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
