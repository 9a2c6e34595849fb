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

// Shared composable lambdas used by the WeChat UI; the property names are referenced from compiled callers.
internal object ComposableSingletonsWeChat {
    /**
     * Sized at 16 dp rather than the 24 dp Material icon default. It has no content description,
     * so nothing is announced for it.
     */
    internal val `lambda$1397404086`: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, null, Modifier.size(16.dp))
    }
    /**
     * Sized at 18 dp, also below the 24 dp default, with no description.
     */
    internal val `lambda$_2003206336`: @Composable () -> Unit = {
        Icon(Icons.Default.QrCode2, null, Modifier.size(18.dp))
    }
    internal val `lambda$_677942851`: @Composable () -> Unit = {
        Text(t("QR وی\u200cچت روی کارت"))
    }
    internal val `lambda$1665666575`: @Composable () -> Unit = {
        Text(t("QR وی\u200cچت روی کارت"))
    }
    internal val `lambda$_448989496`: @Composable RowScope.() -> Unit = {
        Text(t("فرستادن به WeChat"))
    }
    internal val `lambda$1812583754`: @Composable RowScope.() -> Unit = {
        Text(t("بستن"))
    }
}
