/*
 * Holds fixed slot contents for the sign screen as internal composable lambdas, so the screen can
 * pass them straight into Material slot parameters. These are a back icon, a title, camera,
 * gallery and speak icons, and a retry label, with every visible text or content description going
 * through t.
 */
package ir.torvoro.fair.sign

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ir.torvoro.fair.i18n.t

internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = t("بازگشت"))
}

internal val translationTitle: @Composable () -> Unit = {
    Text(t("ترجمه\u0654 نوشته"))
}

internal val cameraIcon: @Composable () -> Unit = {
    Icon(Icons.Default.CameraAlt, contentDescription = t("عکس دیگر"))
}

internal val galleryIcon: @Composable () -> Unit = {
    Icon(Icons.Default.PhotoLibrary, contentDescription = t("از گالری"))
}

internal val speakIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = t("خواندن به چینی"))
}

/**
 * Declared with a RowScope receiver to match the content parameter of Material buttons, unlike the
 * other slots here.
 */
internal val retryLabel: @Composable RowScope.() -> Unit = {
    Text(t("دوباره"))
}
