package ir.torvoro.fair.ui.booth

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import ir.torvoro.fair.data.Cards
import ir.torvoro.fair.data.db.ContactEntity
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.toast
import ir.torvoro.fair.util.QrImage
import java.io.File

// WeChat's Android package name.
private const val WECHAT_PACKAGE = "com.tencent.mm"

/**
 * One-tap lookup: copy the value to the clipboard, open WeChat, and tell the
 * person where on WeChat to paste it. Prefers the contact's WeChat id;
 * otherwise falls back to the Chinese mobile number taken from the mobile or
 * phone field.
 *
 * Renders nothing when we have neither.
 */
@Composable
fun WeChatChip(c: ContactEntity) {
    val ctx = LocalContext.current
    val explicit = c.wechat.ifBlank { null }
    // Only consulted when there is no WeChat id. A blank mobile falls back to the phone field, and
    // a null result from chineseMobile means no usable number.
    val derived = explicit ?: Cards.chineseMobile(c.mobile.ifBlank { c.phone })
    // Returning here leaves the composable empty, so no chip is shown when both the id and the
    // number are missing.
    val value = explicit ?: derived ?: return
    AssistChip(
        onClick = { searchOnWeChat(ctx, value) },
        label = { Text(explicit?.let { "WeChat: $it" } ?: t("جستجو در WeChat با %s", derived)) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
    )
}

/**
 * Chip that opens the WeChat QR dialog.
 */
@Composable
fun WeChatQrChip(onClick: () -> Unit) {
    AssistChip(
        onClick = onClick,
        label = { Text("QR WeChat") },
        leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null) },
    )
}

private fun searchOnWeChat(ctx: Context, value: String) {
    // Copy the value and open WeChat; the user pastes it into the contact search.
    ctx.getSystemService(ClipboardManager::class.java)
        .setPrimaryClip(ClipData.newPlainText("WeChat", value))

    // This is null when WeChat is not installed. The value has already been copied in that case,
    // so the toast reports both.
    val wechat = ctx.packageManager.getLaunchIntentForPackage(WECHAT_PACKAGE)
    if (wechat == null) {
        ctx.toast(t("«%s» کپی شد. WeChat روی این گوشی نصب نیست.", value))
        return
    }
    // The toast comes before startActivity so it still appears while WeChat comes to the front.
    ctx.toast(t("«%s» کپی شد؛ در WeChat: + ← Add Contacts ← جستجو، و بچسبانید", value))
    // NEW_TASK is needed because ctx may not be an Activity, and starting an activity from a
    // non-Activity context requires it.
    ctx.startActivity(wechat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Shows [text] as a QR code, with a button that shares the image to WeChat.
 */
@Composable
fun WeChatQrDialog(text: String, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // Keyed on text, so the bitmap is rendered again only when the text changes, not on every
    // recomposition.
    val qr = remember(text) { QrImage.render(text) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { shareQr(ctx, qr) }) { Text(t("فرستادن به WeChat")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(t("بستن")) } },
        title = { Text("WeChat") },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Image(
                    bitmap = qr.asImageBitmap(),
                    contentDescription = "QR",
                    modifier = Modifier.size(240.dp),
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    t("با WeChat گوشی دیگری اسکن کنید؛ یا «فرستادن به WeChat» را بزنید، تصویر را برای خودتان (File Transfer) بفرستید و در WeChat انگشت را روی آن نگه دارید."),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
    )
}

/**
 * Writes the QR image to the cache directory and hands it to the Android
 * share sheet.
 */
private fun shareQr(ctx: Context, qr: Bitmap) {
    // A fixed name, so each share overwrites the previous image and the cache holds at most one.
    val file = File(ctx.cacheDir, "wechat-qr.png")
    runCatching {
        // PNG is lossless, so the quality argument of 100 is ignored.
        file.outputStream().use { qr.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.onFailure {
        ctx.toast(t("تصویر ساخته نشد: %s", it.message))
        // onFailure is inline, so this return leaves shareQr and nothing is shared after a failed
        // write.
        return
    }

    // The authority must match the FileProvider declared for this package, or getUriForFile
    // throws.
    val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", file)
    val send = Intent(Intent.ACTION_SEND)
        .setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    ctx.startActivity(Intent.createChooser(send, null))
}
