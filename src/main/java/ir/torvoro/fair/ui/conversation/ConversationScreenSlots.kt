/*
 * Top-level composable lambdas supply the icons, button contents, tab labels, list items and
 * section titles used by the conversation screens. Every label goes through t, so text is looked
 * up when the slot is composed, not when the value is created. The lambda type follows the host:
 * plain () -> Unit for icon and text slots, a RowScope receiver for button content, and a
 * LazyItemScope receiver for lazy-list items. Top-level vals are created once, so callers pass the
 * same lambda instance on every recomposition.
 */
package ir.torvoro.fair.ui.conversation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.SectionTitle

/**
 * The translated string is the icon's content description, so accessibility services read it.
 * reviewBackIcon is built the same way but is a separate value.
 */
internal val liveBackIcon: @Composable () -> Unit = @Composable { Icon(Icons.AutoMirrored.Filled.ArrowBack, t("بازگشت")) }

internal val menuBookIcon: @Composable () -> Unit = @Composable { Icon(Icons.AutoMirrored.Filled.MenuBook, t("جمله‌های آماده")) }

internal val cameraIcon: @Composable () -> Unit = @Composable { Icon(Icons.Default.CameraAlt, t("عکس")) }

internal val translateIcon: @Composable () -> Unit = @Composable { Icon(Icons.Default.Translate, t("ترجمهٔ تابلو و نوشته")) }

/**
 * The RowScope receiver lets this be passed straight as a button's content lambda.
 */
internal val doneTextButton: @Composable RowScope.() -> Unit = @Composable { Text(t("پایان")) }

internal val keyboardIcon: @Composable () -> Unit = @Composable { Icon(Icons.Default.Keyboard, t("نوشتن")) }

/**
 * The icon's content description is null because the Text beside it carries the meaning. The
 * leading spaces inside the string act as the gap after the icon.
 */
internal val stopOutlinedButton: @Composable RowScope.() -> Unit = @Composable {
    Icon(Icons.Default.Stop, null)
    Text(t("  قطع صدای ترجمه"))
}

internal val conversationOpenText: @Composable () -> Unit = @Composable { Text(t("مکالمه باز است")) }

internal val finishConversationText: @Composable () -> Unit = @Composable { Text(t("می‌توانید مکالمه را تمام کنید تا خلاصه‌اش آماده شود، یا بازش بگذارید (مثلاً برای عکس گرفتن از محصول).")) }

internal val saveTextButton: @Composable RowScope.() -> Unit = @Composable { Text(t("پایان و ذخیره")) }

internal val continueTextButton: @Composable RowScope.() -> Unit = @Composable { Text(t("ادامه در پس‌زمینه")) }

/**
 * This has the same icon and label as retryPendingIcon. Editing one does not change the other.
 */
internal val retryFailedIcon: @Composable () -> Unit = @Composable { Icon(Icons.Default.Refresh, t("تلاش دوباره")) }

internal val retryPendingIcon: @Composable () -> Unit = @Composable { Icon(Icons.Default.Refresh, t("تلاش دوباره")) }

/**
 * The explicit 24.dp size fixes the icon's size inside the button row, whatever the button's own
 * defaults are.
 */
internal val originalAudioButton: @Composable RowScope.() -> Unit = @Composable {
    Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(24.dp))
    Text(t(" صدای اصلی"))
}

internal val writeInsteadText: @Composable () -> Unit = @Composable { Text(t("نوشتن به‌جای گفتن")) }

/**
 * The LazyItemScope receiver lets this be handed directly to a lazy list's item call. The
 * onSurfaceVariant colour renders it as muted placeholder text.
 */
internal val notTranslatedItem: @Composable LazyItemScope.() -> Unit = @Composable { Text(t("هنوز جمله‌ای ترجمه نشده است."), color = MaterialTheme.colorScheme.onSurfaceVariant) }

internal val playIcon: @Composable () -> Unit = @Composable { Icon(Icons.Default.PlayArrow, t("پخش صدای این جمله")) }

/**
 * This uses the same muted styling as notTranslatedItem, but with its own message.
 */
internal val noTranslationItem: @Composable LazyItemScope.() -> Unit = @Composable { Text(t("در این مکالمه نوبتی ترجمه نشد."), color = MaterialTheme.colorScheme.onSurfaceVariant) }

internal val fullProcessOutlinedButton: @Composable RowScope.() -> Unit = @Composable { Text(t("پردازش متن کامل و خلاصه")) }

/**
 * This and the next three titles reuse SectionTitle, so all summary sections share one heading
 * style.
 */
internal val keyPointsTitleItem: @Composable LazyItemScope.() -> Unit = @Composable { SectionTitle(t("نکته‌های کلیدی")) }

internal val productsTitleItem: @Composable LazyItemScope.() -> Unit = @Composable { SectionTitle(t("محصولات")) }

internal val conditionsTitleItem: @Composable LazyItemScope.() -> Unit = @Composable { SectionTitle(t("شرایط")) }

internal val followUpsTitleItem: @Composable LazyItemScope.() -> Unit = @Composable { SectionTitle(t("کارهای بعدی")) }

internal val translateTextButton: @Composable RowScope.() -> Unit = @Composable { Text(t("ترجمه")) }

internal val cancelTextButton: @Composable RowScope.() -> Unit = @Composable { Text(t("انصراف")) }

internal val reviewBackIcon: @Composable () -> Unit = @Composable { Icon(Icons.AutoMirrored.Filled.ArrowBack, t("بازگشت")) }

/**
 * This and the next two values are plain text slots for tab labels.
 */
internal val summaryTabText: @Composable () -> Unit = @Composable { Text(t("خلاصه")) }

internal val fullTextTabText: @Composable () -> Unit = @Composable { Text(t("متن کامل")) }

internal val bilingualTabText: @Composable () -> Unit = @Composable { Text(t("دو زبانه")) }
