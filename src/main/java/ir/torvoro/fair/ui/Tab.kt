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
internal enum class Tab(val route: Any, private val persian: String, val icon: ImageVector) {
    /**
     * The Persian label is kept and t runs each time label is read, so the tab follows the UI
     * language. Declaration order fixes ordinal and entries order.
     */
    FAIRS(HomeRoute, "نمایشگاه", Icons.Default.Storefront),
    MEETINGS(MeetingsRoute, "جلسات", Icons.Default.Groups),
    INTERPRETER(DailyRoute, "مترجم", Icons.Default.Translate),
    EXPENSES(ExpensesRoute, "هزینه\u200cها", Icons.AutoMirrored.Filled.ReceiptLong),
    DICTATION(DictationRoute, "دیکته", Icons.Default.Keyboard);

    val label: String get() = t(persian)
}
