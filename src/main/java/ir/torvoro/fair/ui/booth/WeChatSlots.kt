/*
 * Holds stored composable lambdas for the WeChat UI: two small fixed-size decorative icons and
 * several text labels, each passed through t, for slots that take plain or RowScope content.
 */
package ir.torvoro.fair.ui.booth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.torvoro.fair.i18n.t

// Shared composable lambdas used by the WeChat UI.
internal object WeChatSlots {
    /**
     * This icon is 16dp and the QR icon 18dp, and both have a null description, so they add no
     * accessibility label.
     */
    internal val copyIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, null, Modifier.size(16.dp))
    }
    internal val qrIcon: @Composable () -> Unit = {
        Icon(Icons.Default.QrCode2, null, Modifier.size(18.dp))
    }
    internal val cardQrLabel: @Composable () -> Unit = {
        Text(t("QR وی\u200cچت روی کارت"))
    }
    /**
     * Renders the same text as cardQrLabel, but the two are separate instances.
     */
    internal val cardQrText: @Composable () -> Unit = {
        Text(t("QR وی\u200cچت روی کارت"))
    }
    internal val sendToWeChatText: @Composable RowScope.() -> Unit = {
        Text(t("فرستادن به WeChat"))
    }
    internal val closeText: @Composable RowScope.() -> Unit = {
        Text(t("بستن"))
    }
}
