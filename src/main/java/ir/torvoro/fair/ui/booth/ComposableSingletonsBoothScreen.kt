package ir.torvoro.fair.ui.booth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.SectionTitle

// Shared composable lambdas used by the booth screen; the property names are referenced from compiled callers.
internal object ComposableSingletonsBoothScreen {
    /**
     * This is the only label accessibility services get for an icon-only control, so the
     * description goes through t like visible text.
     */
    internal val `lambda$_620275338`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, t("بازگشت"))
    }
    internal val `lambda$_291394839`: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, t("ویرایش"))
    }
    internal val `lambda$_1207623264`: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, t("حذف"))
    }
    internal val `lambda$117601845`: @Composable () -> Unit = {
        Icon(Icons.Default.Add, t("افزودن"))
    }
    /**
     * A null content description means accessibility services skip this icon.
     */
    internal val `lambda$_883184089`: @Composable () -> Unit = {
        Icon(Icons.Default.Person, null)
    }
    /**
     * The LazyItemScope receiver means this is passed as lazy list item content.
     */
    internal val `lambda$_344138947`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(t("مکالمه\u200cها و یادداشت\u200cهای صوتی"))
    }
    /**
     * A fixed 48 dp empty item.
     */
    internal val `lambda$_2070074892`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(48.dp))
    }
    internal val `lambda$_1661135548`: @Composable RowScope.() -> Unit = {
        Text(t("حذف"))
    }
    internal val `lambda$_1152356734`: @Composable RowScope.() -> Unit = {
        Text(t("انصراف"))
    }
    /**
     * The two leading spaces in the label make the gap between icon and text in this row. The icon
     * has a null description, so screen readers announce only the text.
     */
    internal val `lambda$21758130`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CameraAlt, null)
        Text(t("  دوربین"))
    }
    /**
     * Same spacing and null-description pattern as the camera row.
     */
    internal val `lambda$_1790971596`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.PhotoLibrary, null)
        Text(t("  از گالری"))
    }
    internal val `lambda$_306341755`: @Composable RowScope.() -> Unit = {
        Text(t("خواندن کارت"))
    }
    internal val `lambda$_241524747`: @Composable RowScope.() -> Unit = {
        Text(t("ذخیره"))
    }
    internal val `lambda$_1334159949`: @Composable RowScope.() -> Unit = {
        Text(t("انصراف"))
    }
    internal val `lambda$111436117`: @Composable RowScope.() -> Unit = {
        Text(t("ذخیره"))
    }
    /**
     * The theme's error colour sets this delete label apart from the neutral cancel label.
     */
    internal val `lambda$_607998865`: @Composable RowScope.() -> Unit = {
        Text(t("حذف"), color = MaterialTheme.colorScheme.error)
    }
    internal val `lambda$_1464595624`: @Composable RowScope.() -> Unit = {
        Text(t("انصراف"))
    }
    internal val `lambda$_1571282642`: @Composable () -> Unit = {
        Text(t("شخص"))
    }
}
