/*
 * Renders an update panel driven by the Updater's state flow, choosing its header and action from
 * the current UpdateState on each recomposition. Available offers a download through
 * startDownload, Downloading shows progress, Ready calls install with the downloaded file, and
 * every other state shows a status line plus a check button calling startCheck. The card only
 * triggers these calls; the state transitions themselves come from the Updater. With always false,
 * idle states render nothing at all.
 */
package ir.torvoro.fair.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.formatBytes
import ir.torvoro.fair.ui.components.toast

/**
 * "Check / download / update ready" panel: auto-shows content for
 * Available/Downloading/Ready states, and offers a manual "check now" button
 * in all idle states.
 */
@Composable
fun UpdateCard(updater: Updater, always: Boolean = false, modifier: Modifier = Modifier) {
    // Collection pauses while the lifecycle is below STARTED; through the by delegate each read
    // yields the latest value, and a new value triggers recomposition.
    val state by updater.state.collectAsStateWithLifecycle()
    // Read here during composition because a CompositionLocal cannot be read inside the onClick
    // lambda; it is needed only for the toast after a failed install.
    val context = LocalContext.current

    // Show nothing on idle unless the caller asked for the
    // manual-check card explicitly.
    if (!always && state !is UpdateState.Available &&
        state !is UpdateState.Downloading && state !is UpdateState.Ready) return

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.SystemUpdate, contentDescription = null)
                // The leading spaces in each template separate the text from the icon; idle states
                // fall to the else branch and show the installed version instead.
                Text(
                    when (val s = state) {
                        is UpdateState.Available -> t("  نسخهٔ جدید %s آماده است", s.info.versionName)
                        is UpdateState.Downloading -> t("  در حال دانلود %s…", s.info.versionName)
                        is UpdateState.Ready -> t("  نسخهٔ %s دانلود شد", s.info.versionName)
                        else -> t("  نسخهٔ نصب‌شده: %s", updater.currentVersionName)
                    },
                    fontWeight = FontWeight.Bold,
                )
            }
            when (val s = state) {
                is UpdateState.Available -> {
                    // Blank release notes are skipped so no empty line is rendered.
                    if (s.info.notes.isNotBlank()) {
                        Text(s.info.notes, style = MaterialTheme.typography.bodySmall)
                    }
                    // s.info is captured from the Available state being shown, so the download
                    // starts for the version named in the header.
                    Button(onClick = { updater.startDownload(s.info) }) {
                        // The size suffix is added only when size is positive, so a size of 0
                        // shows the bare label, while 5242880 gets formatBytes of it in
                        // parentheses.
                        Text(t("دانلود و نصب") + if (s.info.size > 0) " (${formatBytes(s.info.size)})" else "")
                    }
                }
                is UpdateState.Downloading -> {
                    // The lambda form lets the indicator read s.progress at draw time, and the
                    // indicator clamps values into 0..1.
                    LinearProgressIndicator(
                        progress = { s.progress },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                is UpdateState.Ready -> {
                    // install's Boolean result decides the feedback: on false, a localized toast
                    // is shown through the context captured above.
                    Button(onClick = {
                        val ok = updater.install(s.file)
                        if (!ok) context.toast(
                            t("اجازهٔ «نصب برنامه‌های ناشناس» را برای این برنامه روشن کنید و برگردید، بعد دوباره «نصب» را بزنید"))
                    }) { Text(t("نصب")) }
                }
                else -> {
                    // State is matched again as st because the outer else branch gives no smart
                    // cast; Checking and UpToDate are compared as objects, Failed supplies its
                    // message, and any other idle state shows only the button.
                    when (val st = state) {
                        UpdateState.Checking -> Text(t("در حال بررسی…"),
                            style = MaterialTheme.typography.bodySmall)
                        UpdateState.UpToDate -> Text(t("آخرین نسخه نصب است."),
                            style = MaterialTheme.typography.bodySmall)
                        is UpdateState.Failed -> Text(st.message, color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall)
                        else -> {}
                    }
                    // Disabled during Checking so a second check cannot start while one runs; in
                    // every other idle state, Failed included, it starts a new check.
                    OutlinedButton(
                        onClick = { updater.startCheck() },
                        enabled = state != UpdateState.Checking,
                    ) { Text(t("بررسی به‌روزرسانی")) }
                }
            }
        }
    }
}
