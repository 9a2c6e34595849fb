/*
 * Shared Compose helpers and small widgets that screens of the app reuse. The label and icon
 * functions map stored string codes (booth status, capture kind, language) to display text or
 * vectors, and StatusChips builds its chips from BoothStatus.all using statusLabel. The permission
 * helpers split checking (hasPermissions) from asking (rememberPermissionRequest), which returns a
 * launcher lambda for the caller to invoke. Thumb polls the file system until an image file
 * exists. KeepScreenOn shares one module-level counter among all its call sites, so the screen-on
 * flag is cleared only when the last of them leaves composition.
 */
package ir.torvoro.fair.ui.components

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import coil3.compose.AsyncImage
import ir.torvoro.fair.data.db.BoothStatus
import ir.torvoro.fair.i18n.t
import java.io.File
import kotlinx.coroutines.delay

/**
 * Always uses the long duration; the receiver Context supplies the window for the toast.
 */
fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

/**
 * True only if every listed permission is already granted; an empty list gives true, because all()
 * on an empty list is true.
 */
fun hasPermissions(context: Context, permissions: List<String>): Boolean =
    permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

/**
 * Single-shot runtime-permission prompt. The caller decides which permissions to ask for
 * and is told whether all of them were granted.
 */
@Composable
fun rememberPermissionRequest(
    permissions: List<String>,
    onResult: (Boolean) -> Unit,
): () -> Unit {
    // The launcher must be registered during composition, so this runs on every call; the callback
    // reduces the per-permission result map to one flag, false if any permission was denied.
    val launcher = ActivityResultContracts.RequestMultiplePermissions().let { contract ->
        rememberLauncherForActivityResult(contract) { result ->
            onResult(result.values.all { it })
        }
    }
    // Keying on launcher and permissions keeps the returned lambda stable across recompositions
    // and rebuilds it when the list changes; the list is copied into the array form the contract
    // takes on each launch.
    return remember(launcher, permissions) { { launcher.launch(permissions.toTypedArray()) } }
}

/**
 * Unknown codes come back unchanged, so a status this when does not list still shows as its raw
 * code rather than failing.
 */
fun statusLabel(status: String): String = when (status) {
    "new" -> t("جدید")
    "follow_up" -> t("پیگیری")
    "quote" -> t("پیش\u200cفاکتور")
    "sample" -> t("نمونه")
    "rejected" -> t("رد شد")
    else -> status
}

/**
 * Same rule as statusLabel: known kinds go through t, anything else is shown as the raw kind
 * string.
 */
fun kindLabel(kind: String): String = when (kind) {
    "card" -> t("کارت ویزیت")
    "sign" -> t("نوشته")
    "photo" -> t("عکس")
    "video" -> t("فیلم")
    "brochure" -> t("بروشور")
    "conversation" -> t("مکالمه")
    "meeting" -> t("ضبط جلسه")
    "voice_note" -> t("یادداشت صوتی")
    else -> kind
}

/**
 * Any kind not listed, including an empty string, falls back to the image icon, so every item
 * always gets some icon.
 */
fun kindIcon(kind: String): ImageVector = when (kind) {
    "card" -> Icons.Default.Badge
    "sign" -> Icons.Default.Translate
    "photo" -> Icons.Default.Image
    "video" -> Icons.Default.Videocam
    "brochure" -> Icons.AutoMirrored.Filled.MenuBook
    "conversation" -> Icons.Default.Forum
    "meeting" -> Icons.Default.RecordVoiceOver
    "voice_note" -> Icons.Default.Mic
    else -> Icons.Default.Image
}

/**
 * Each known code maps to the language's own name, not passed through t, so it reads the same
 * whatever UI language is active.
 */
fun langLabel(lang: String): String = when (lang) {
    "fa" -> "فارسی"
    "en" -> "English"
    "zh" -> "中文"
    "tr" -> "Türkçe"
    "ar" -> "العربية"
    "ru" -> "Русский"
    else -> lang
}

/**
 * Passing null for onChange makes the bar read-only, with no click handling on the stars.
 */
@Composable
fun RatingBar(
    rating: Int,
    onChange: ((Int) -> Unit)?,
    size: Dp = 28.dp,
) {
    Row(verticalAlignment = Alignment.Top) {
        for (i in 1..5) {
            // Star i is filled when i is at most rating; so 0 leaves all five empty and any value
            // above 5 fills all five.
            val filled = i <= rating
            Icon(
                imageVector = if (filled) Icons.Default.Star else Icons.Default.StarBorder,
                contentDescription = i.toString(),
                modifier = Modifier
                    .size(size)
                    .then(
                        if (onChange != null) Modifier.clickable {
                            // Tapping the star that equals the current rating clears it: with
                            // rating 3, tapping star 3 reports 0 and tapping star 4 reports 4.
                            onChange(if (rating == i) 0 else i)
                        } else Modifier
                    ),
                tint = if (filled) MaterialTheme.colorScheme.secondary
                else MaterialTheme.colorScheme.outline,
            )
        }
    }
}

@Composable
fun StatusChips(selected: String, onSelect: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A chip is selected by plain string equality, so a selected value not found in
        // BoothStatus.all leaves every chip unselected.
        BoothStatus.all.forEach { status ->
            FilterChip(
                selected = status == selected,
                onClick = { onSelect(status) },
                label = { Text(statusLabel(status)) },
            )
        }
    }
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier, action: @Composable (() -> Unit)? = null) {
    Row(
        modifier.fillMaxWidth().padding(top = 18.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the title take all the free width, which pushes the optional action to
        // the far end of the row.
        Text(
            text,
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        action?.invoke()
    }
}

/** Image thumbnail; waits for a file that does not exist yet and shows it once it appears. */
@Composable
fun Thumb(
    file: File?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // Keyed on file so a new file starts over; the initial check avoids polling when the file is
    // already there.
    val available = remember(file) { mutableStateOf(file != null && file.exists()) }
    if (file != null && !available.value) {
        // Polls every 3 seconds until the file exists; the effect is cancelled when Thumb leaves
        // composition or file changes, so the wait lasts only while it is shown.
        LaunchedEffect(file) {
            while (!file.exists()) delay(3_000)
            available.value = true
        }
    }
    Box(
        modifier
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
    ) {
        // Until the file exists, and always for a null file, only the rounded background box is
        // drawn.
        if (file != null && available.value) {
            AsyncImage(
                model = file,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale,
            )
        }
    }
}

@Composable
fun AiBadge(status: String, modifier: Modifier = Modifier) {
    // Any status not matched here, such as an empty string, draws nothing at all.
    when (status) {
        "processing" -> CircularProgressIndicator(modifier.size(16.dp), strokeWidth = 2.dp)
        "done" -> Icon(Icons.Default.CheckCircle, t("پردازش شد"), modifier.size(18.dp), MaterialTheme.colorScheme.primary)
        "failed" -> Icon(Icons.Default.ErrorOutline, t("خطا"), modifier.size(18.dp), MaterialTheme.colorScheme.error)
        "queued" -> Icon(Icons.Default.Schedule, t("در صف"), modifier.size(18.dp), MaterialTheme.colorScheme.outline)
    }
}

@Composable
fun EmptyHint(icon: ImageVector, title: String, body: String, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxWidth().padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title and body are centred so multi-line text lines up under the centred icon.
        Icon(icon, null, Modifier.size(56.dp), tint = MaterialTheme.colorScheme.outline)
        Spacer(Modifier.height(12.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(body, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}

/**
 * Full-screen dialog showing the text in large type, with an optional subtitle and an optional
 * speak action.
 */
@Composable
fun BigTextDialog(
    text: String,
    subtitle: String? = null,
    onDismiss: () -> Unit,
    onSpeak: (() -> Unit)? = null,
    speakLabel: String? = null,
) {
    // Turning off the platform default width lets the Surface below fill the whole screen instead
    // of a narrow dialog.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surfaceContainerLowest) {
            Column(
                Modifier.fillMaxSize().padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, null) }
                    Spacer(Modifier.weight(1f))
                    // With both a handler and a label, a labelled tonal button is shown; a handler
                    // without a label gives a bare icon button; no handler shows no speak control.
                    if (onSpeak != null && speakLabel != null) {
                        FilledTonalButton(onClick = onSpeak) {
                            Icon(Icons.AutoMirrored.Filled.VolumeUp, null)
                            // The leading spaces keep the label from touching the icon inside the
                            // button.
                            Text("  " + speakLabel)
                        }
                    } else if (onSpeak != null) {
                        IconButton(onClick = onSpeak) { Icon(Icons.AutoMirrored.Filled.VolumeUp, null) }
                    }
                }
                // The weight gives this column all height below the top row; Center keeps short
                // text in the middle, and the scroll lets long text overflow downward.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text,
                        fontSize = 40.sp,
                        lineHeight = 54.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )
                    // A null or blank subtitle is skipped together with its spacer, so the main
                    // text stays centred alone.
                    if (!subtitle.isNullOrBlank()) {
                        Spacer(Modifier.height(24.dp))
                        Text(
                            subtitle,
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

/** Human-readable byte size using 1024-based units. */
fun formatBytes(bytes: Long): String = when {
    // Each branch divides by its own unit: 1572864 bytes is at least 1024 times 1024, so it prints
    // as 1.5 MB.
    bytes >= 1024L * 1024L * 1024L -> "%.1f GB".format(bytes / (1024.0 * 1024.0 * 1024.0))
    bytes >= 1024L * 1024L -> "%.1f MB".format(bytes / (1024.0 * 1024.0))
    // Kilobytes use whole-number division, so 1536 bytes prints as 1 KB with no fraction; values
    // below 1024 fall through to plain bytes.
    bytes >= 1024L -> "%d KB".format(bytes / 1024L)
    else -> "$bytes B"
}

/** Keep the screen awake (reference-counted) while any part of the UI needs it. */
internal var screenHolders = 0

/**
 * Each call site adds one holder while it is in composition and removes it on dispose.
 */
@Composable
fun KeepScreenOn() {
    val view = LocalView.current
    // Keyed on the view, so if the hosting view changes the old registration is disposed before a
    // new one is counted.
    DisposableEffect(view) {
        screenHolders += 1
        view.keepScreenOn = true
        onDispose {
            screenHolders -= 1
            // The flag is cleared only once no holder remains, so two screens keeping the device
            // awake can leave in either order without one turning it off for the other.
            if (screenHolders <= 0) view.keepScreenOn = false
        }
    }
}

/** Language codes offered by the app. */
val LANGUAGES = listOf("fa", "zh", "en", "ar", "ru")
