package ir.torvoro.fair.ui.daily

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.torvoro.fair.i18n.t

@Composable private fun translatorTitle() { Text(t("مترجم روزمره")) }

@Composable private fun readyPhrasesIcon() {
    Icon(Icons.AutoMirrored.Filled.MenuBook, contentDescription = t("جمله‌های آماده"))
}

@Composable
private fun androidx.compose.foundation.lazy.LazyItemScope.tipText() {
    Text(
        t("برای هتل، تاکسی، رستوران، خرید و هر گفتگوی بیرون از نمایشگاه. مثل غرفه کار می‌کند: دکمه را نگه دارید، صحبت کنید و رها کنید."),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable private fun RowScope.translateTabContent() {
    // No description, because the label beside it already names the tab.
    Icon(Icons.Default.CameraAlt, contentDescription = null)
    // The two leading spaces in the string are the only gap between the icon and the label, since
    // the row adds no spacer.
    Text(t("  ترجمهٔ تابلو و نوشته"), style = MaterialTheme.typography.titleSmall)
}

@Composable private fun RowScope.galleryButtonContent() {
    // The icon is the button's only content, so its description is the button's accessible label.
    Icon(Icons.Default.PhotoLibrary, contentDescription = t("از گالری"))
}

@Composable private fun LazyItemScope.translatedNotesHeader() {
    Text(
        t("نوشته‌های ترجمه‌شده"),
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable private fun LazyItemScope.previousConversationsHeader() {
    Text(
        t("گفتگوهای قبلی"),
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.titleMedium,
    )
}
