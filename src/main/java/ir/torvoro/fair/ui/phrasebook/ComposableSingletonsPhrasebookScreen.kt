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

/**
 * Each lambda here captures nothing and is built once when the object loads, so every use shares
 * one instance.
 */
internal object ComposableSingletonsPhrasebookScreen {

    internal val `lambda$742024792`: @Composable () -> Unit = {
        Text(t("جمله\u200cهای آماده"))
    }

    internal val `lambda$-961025608`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            t("بازگشت"),
        )
    }

    /**
     * Same string as the title lambda below, including the combining U+0654, so both pass
     * identical text to t.
     */
    internal val `lambda$-1524840661`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            t("جمله\u0654 جدید"),
        )
    }

    internal val `lambda$977983769`: @Composable () -> Unit = {
        Text(t("جستجو"))
    }

    /**
     * The LazyItemScope receiver lets this run as an item body in a lazy list.
     */
    internal val `lambda$257343735`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(t("جمله\u200cهای من"))
    }

    internal val `lambda$-781975775`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            t("حذف"),
        )
    }

    internal val `lambda$1125881292`: @Composable () -> Unit = {
        Text(t("جمله\u0654 جدید"))
    }

    internal val `lambda$-694121123`: @Composable () -> Unit = {
        Text(t("فارسی"))
    }

    // Shown as-is, not passed through the translator
    internal val `lambda$1648000852`: @Composable () -> Unit = {
        Text("中文")
    }

    internal val `lambda$-1194909115`: @Composable RowScope.() -> Unit = {
        Text(t("ذخیره"))
    }

    internal val `lambda$-706862009`: @Composable RowScope.() -> Unit = {
        Text(t("انصراف"))
    }
}
