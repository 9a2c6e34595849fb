/*
 * Holds the phrasebook screen's fixed slot content as composable lambdas in object properties, so
 * each lambda is built once and the same instance is reused on every recomposition. Every visible
 * string except the Chinese label is passed through t() when composed.
 */
package ir.torvoro.fair.ui.phrasebook

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.SectionTitle

internal object PhrasebookScreenSlots {

    internal val titleText: @Composable () -> Unit = {
        Text(t("جمله\u200cهای آماده"))
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts; the translated second argument is
     * the icon's content description for accessibility.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            t("بازگشت"),
        )
    }

    internal val addPhraseIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            t("جمله\u0654 جدید"),
        )
    }

    internal val searchLabel: @Composable () -> Unit = {
        Text(t("جستجو"))
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content.
     */
    internal val myPhrasesTitleItem: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(t("جمله\u200cهای من"))
    }

    internal val deletePhraseIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            t("حذف"),
        )
    }

    internal val addPhraseTitle: @Composable () -> Unit = {
        Text(t("جمله\u0654 جدید"))
    }

    internal val persianLabel: @Composable () -> Unit = {
        Text(t("فارسی"))
    }

    // Shown as-is, not passed through the translator
    internal val chineseLabel: @Composable () -> Unit = {
        Text("中文")
    }

    /**
     * The RowScope receiver matches a Material3 button's content slot, so this and cancelButton
     * can be passed to a button as they are.
     */
    internal val saveButton: @Composable RowScope.() -> Unit = {
        Text(t("ذخیره"))
    }

    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text(t("انصراف"))
    }
}
