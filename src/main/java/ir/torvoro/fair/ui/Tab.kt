package ir.torvoro.fair.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Translate
import androidx.compose.ui.graphics.vector.ImageVector

import ir.torvoro.fair.i18n.t

/** Navigation tabs. route is the destination; label and icon are what the tab
 *  shows. */
internal enum class Tab(val route: Any, val label: String, val icon: ImageVector) {
    /**
     * t runs once, at enum initialization, so each label keeps that result. Declaration order
     * fixes ordinal and entries order.
     */
    FAIRS(HomeRoute, t("نمایشگاه"), Icons.Default.Storefront),
    MEETINGS(MeetingsRoute, t("جلسات"), Icons.Default.Groups),
    INTERPRETER(DailyRoute, t("مترجم"), Icons.Default.Translate),
    EXPENSES(ExpensesRoute, t("هزینه\u200cها"), Icons.AutoMirrored.Filled.ReceiptLong),
    DICTATION(DictationRoute, t("دیکته"), Icons.Default.Keyboard),
}
