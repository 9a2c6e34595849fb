/*
 * Small composables shared by media screens: icons with localized content descriptions, a loading
 * row for lazy lists, and button labels. Each passes its fixed text through t before display. The
 * LazyItemScope and RowScope receivers only limit where these can be called; their bodies do not
 * use the scope.
 */
package ir.torvoro.fair.ui.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.torvoro.fair.i18n.t

@Composable
internal fun ArrowBackIcon() {
    // The second argument is the accessibility content description; the AutoMirrored arrow flips
    // in right-to-left layouts.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, t("بازگشت"))
}

@Composable
internal fun ShareIcon() {
    Icon(Icons.Default.Share, t("اشتراک‌گذاری"))
}

@Composable
internal fun DeleteIcon() {
    Icon(Icons.Default.Delete, t("حذف"))
}

@Composable
internal fun LazyItemScope.LoadingItem() {
    // Full width with 12dp vertical padding separates this row from neighbouring list items; Start
    // follows layout direction.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(t("در حال آوردن فایل از سرور…"), style = MaterialTheme.typography.bodyMedium)
        // Without a progress value the indicator is indeterminate and animates while this item
        // stays composed.
        LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 6.dp))
    }
}

@Composable
internal fun RowScope.DeleteButtonText() {
    Text(t("حذف"))
}

@Composable
internal fun RowScope.DismissButtonText() {
    Text(t("انصراف"))
}

@Composable
internal fun RowScope.RetryButtonText() {
    Text(t("تلاش دوباره"))
}
