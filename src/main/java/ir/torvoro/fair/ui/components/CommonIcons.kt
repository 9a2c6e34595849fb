/*
 * Keeps two icon composables as shared lambdas, so callers reuse the same instances instead of
 * building new ones. Their content descriptions are looked up through t.
 */
package ir.torvoro.fair.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ir.torvoro.fair.i18n.t

internal object CommonIcons {
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, t("بستن"))
    }

    /**
     * The speaker icon comes from the auto-mirrored set, so it can flip in right-to-left layouts.
     */
    val playIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.VolumeUp, t("پخش"))
    }
}
