/*
 * Holds ready-made composable lambdas for the booth screen, so callers pass one stored instance as
 * a slot argument instead of writing an inline lambda at each call site. Each val is built once
 * with the object and renders a fixed icon or text, with every string passed through t. The
 * receiver type decides where a slot fits: plain for icon and title slots, LazyItemScope for item
 * blocks of a lazy list, and RowScope for content laid out in a row, such as button content.
 */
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

// Shared composable lambdas used by the booth screen.
internal object BoothScreenSlots {
    /**
     * The string passed through t becomes the icon's content description, which accessibility
     * services read.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, t("بازگشت"))
    }
    internal val editIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, t("ویرایش"))
    }
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, t("حذف"))
    }
    internal val addIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, t("افزودن"))
    }
    /**
     * A null content description marks this icon as decorative, so it gets no accessibility label.
     */
    internal val contactIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Person, null)
    }
    internal val conversationsTitle: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(t("مکالمه\u200cها و یادداشت\u200cهای صوتی"))
    }
    /**
     * Only adds 48dp of empty vertical space as a lazy list item.
     */
    internal val bottomSpace: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(48.dp))
    }
    internal val deleteBoothConfirmText: @Composable RowScope.() -> Unit = {
        Text(t("حذف"))
    }
    /**
     * This and the other cancel lambdas render the same text but are separate vals, so changing
     * one leaves the others as they are.
     */
    internal val deleteBoothCancelText: @Composable RowScope.() -> Unit = {
        Text(t("انصراف"))
    }
    /**
     * The label starts with two spaces, which sit between the icon and the word in the row and are
     * part of what t receives.
     */
    internal val cameraButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.CameraAlt, null)
        Text(t("  دوربین"))
    }
    internal val galleryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.PhotoLibrary, null)
        Text(t("  از گالری"))
    }
    internal val readCardText: @Composable RowScope.() -> Unit = {
        Text(t("خواندن کارت"))
    }
    internal val boothEditSaveText: @Composable RowScope.() -> Unit = {
        Text(t("ذخیره"))
    }
    internal val boothEditCancelText: @Composable RowScope.() -> Unit = {
        Text(t("انصراف"))
    }
    internal val contactSaveText: @Composable RowScope.() -> Unit = {
        Text(t("ذخیره"))
    }
    /**
     * Unlike the other labels, this text is tinted with the theme's error color.
     */
    internal val contactDeleteText: @Composable RowScope.() -> Unit = {
        Text(t("حذف"), color = MaterialTheme.colorScheme.error)
    }
    internal val contactCancelText: @Composable RowScope.() -> Unit = {
        Text(t("انصراف"))
    }
    internal val contactDialogTitle: @Composable () -> Unit = {
        Text(t("شخص"))
    }
}
