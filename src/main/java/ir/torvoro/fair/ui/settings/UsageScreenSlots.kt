/*
 * Provides the constant composables for the AI usage screen: a title, back and refresh icons, and
 * two list items. Each is a val on one object, set once when the object is first used. None
 * receives arguments, so any usage figures in the list must come from the caller's own items, not
 * from here.
 */
package ir.torvoro.fair.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ir.torvoro.fair.i18n.t

// Static composable lambdas used by UsageScreen.
internal object UsageScreenSlots {

    internal val title: @Composable () -> Unit = {
        Text(t("مصرف هوش مصنوعی"))
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = t("بازگشت")
        )
    }

    /**
     * The refresh icon has its own description because nothing in this lambda labels it.
     */
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = t("تازه‌سازی")
        )
    }

    /**
     * The disclaimer says costs are priced at the paid Google key rate and are really zero while
     * the key is free. The onSurfaceVariant colour and bodySmall style mark it as a side note.
     */
    internal val freeKeyNote: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = t("هزینه با قیمت کلید پولی Google حساب شده است. تا وقتی کلید رایگان است، هزینهٔ واقعی صفر است (ولی سقف تعداد درخواست دارد)."),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    /**
     * Set in titleMedium, this heads the breakdown. It names a thirty-day window that this lambda
     * only labels and never computes.
     */
    internal val breakdownTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = t("به تفکیک مدل و کار (۳۰ روز)"),
            style = MaterialTheme.typography.titleMedium
        )
    }
}
