/*
 * Declares small composable UI slots for the expenses screen: each emits one Material3 Text or
 * Icon, or one EmptyHint, and passes its string through t before showing it. Slots with a RowScope
 * receiver can only be called inside a RowScope, such as a button's content lambda. The
 * LazyItemScope receiver ties the empty hint to a lazy list item. The slots hold no state.
 */
package ir.torvoro.fair.expense

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.EmptyHint

@Composable
internal fun tripExpensesTitle() {
    Text(t("هزینه‌های سفر"))
}

@Composable
internal fun exchangeRateIcon() {
    Icon(Icons.Default.CurrencyExchange, contentDescription = t("نرخ ارز"))
}

/**
 * The contentDescription is what accessibility services announce for the icon, so it has to
 * describe the action.
 */
@Composable
internal fun shareExpensesIcon() {
    Icon(Icons.Default.Share, contentDescription = t("فرستادن فهرست هزینه‌ها (Excel)"))
}

/**
 * The AutoMirrored icon flips in right-to-left layouts. The body text gives spoken examples of
 * expense entries.
 */
@Composable
internal fun LazyItemScope.emptyExpensesHint() {
    EmptyHint(
        icon = Icons.AutoMirrored.Filled.ReceiptLong,
        title = t("هنوز هزینه‌ای ثبت نشده"),
        body = t("دکمهٔ پایین را نگه دارید و بگویید چه خریدید و چقدر دادید، مثلاً «تاکسی تا نمایشگاه ۴۵ یوان» یا «ناهار ۱۲۰ یوان با وی‌چت، دیروز هتل ۳۸۰ با کارت». هر هزینه با دسته‌اش خودکار ثبت می‌شود."),
    )
}

@Composable
internal fun writeExpenseIcon() {
    Icon(Icons.Default.Keyboard, contentDescription = t("نوشتن هزینه"))
}

@Composable
internal fun RowScope.exchangeRateHintText() {
    Text(t("نرخ یوان را بزنید تا معادل تومانی هم بیاید"))
}

@Composable
internal fun RowScope.retryText() {
    Text(t("دوباره"))
}

@Composable
internal fun RowScope.manualEntryText() {
    Text(t("وارد کردن دستی"))
}

@Composable
internal fun RowScope.deleteText() {
    Text(t("حذف"))
}

@Composable
internal fun amountLabel() {
    Text(t("مبلغ"))
}

@Composable
internal fun descriptionLabel() {
    Text(t("شرح"))
}

@Composable
internal fun playIcon() {
    Icon(Icons.Default.PlayArrow, contentDescription = t("شنیدن آنچه گفته شد"))
}

@Composable
internal fun RowScope.saveText() {
    Text(t("ذخیره"))
}

/**
 * dismissText, dismissTextButton and cancelTextButton render the same string, as do saveText and
 * saveRatesText. Editing one of them leaves the others unchanged.
 */
@Composable
internal fun RowScope.dismissText() {
    Text(t("انصراف"))
}

@Composable
internal fun RowScope.beforeText() {
    Text(t("قبل"))
}

@Composable
internal fun RowScope.afterText() {
    Text(t("بعد"))
}

@Composable
internal fun RowScope.submitText() {
    Text(t("ثبت"))
}

@Composable
internal fun writeExpenseTitle() {
    Text(t("نوشتن هزینه"))
}

@Composable
internal fun RowScope.dismissTextButton() {
    Text(t("انصراف"))
}

/**
 * This slot has no scope receiver, so any composable can host it, unlike the RowScope label slots.
 */
@Composable
internal fun exampleText() {
    Text(t("ناهار ۸۵ یوان با وی‌چت، تاکسی ۳۲"))
}

@Composable
internal fun RowScope.hintText() {
    Text(t("یا مبلغ و دسته را خودتان بزنید (بی‌اینترنت هم)"))
}

@Composable
internal fun RowScope.saveRatesText() {
    Text(t("ذخیره"))
}

@Composable
internal fun RowScope.cancelTextButton() {
    Text(t("انصراف"))
}

/**
 * This slot has the same text as the exchangeRateIcon description but no scope receiver.
 */
@Composable
internal fun exchangeRateText() {
    Text(t("نرخ ارز"))
}
