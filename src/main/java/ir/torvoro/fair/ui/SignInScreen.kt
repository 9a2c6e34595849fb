/*
 * Renders a sign-in form for account, password and device name, and sends them through
 * graph.relay.deviceLogin when the button is pressed. The form values live in remembered Compose
 * state local to the screen. On success, the response is merged into graph.settings, the password
 * is cleared, and then graph.cloud.onSignedIn and PreflightWorker.enqueue run in that order. Field
 * is the shared single-line input, whose direction, masking and keyboard come from its flags.
 */
package ir.torvoro.fair.ui

import android.os.Build
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.i18n.L
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.langLabel
import ir.torvoro.fair.ui.components.toast
import ir.torvoro.fair.work.PreflightWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun SignInScreen(graph: AppGraph) {
    val ctx = LocalContext.current
    var account by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // The device name defaults to the platform model string, cut to at most 40 characters, and
    // orEmpty covers a null model.
    var device by remember { mutableStateOf(Build.MODEL.orEmpty().take(40)) }
    var busy by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp, 48.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(t("سفرنگار"), style = MaterialTheme.typography.headlineMedium)
        Text(t("حساب و رمزی را که فروشنده داده وارد کنید."),
            style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        Text(t("بدون حساب، پردازش صدا و تصویر و همگام‌سازی کار نمی‌کند."),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)

        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top) {
            // Each language gets one chip, the chip equal to L.lang shows as selected, and tapping
            // a chip calls L.set with the context.
            L.LANGUAGES.forEach { l ->
                FilterChip(selected = L.lang == l,
                    onClick = { L.set(ctx, l) }, label = { Text(langLabel(l)) })
            }
        }

        Field(t("نام حساب"), account, ltr = true) { account = it }
        Field(t("رمز"), password, ltr = true, secret = true) { password = it }
        Field(t("نام این گوشی"), device) { device = it }

        // The button stays disabled while a request runs or while account or password is blank,
        // and whitespace-only input counts as blank; for example, an account of " " gives canGo
        // false.
        val canGo = !busy && account.isNotBlank() && password.isNotBlank()
        Button(onClick = {
            busy = true
            // On the graph's scope: the stored token replaces this screen with the tabs, which
            // must not cancel the toast and the first pull that follow.
            graph.scope.launch(Dispatchers.Main) {
                runCatching {
                    // Account and device are trimmed but the password is sent as typed, and a
                    // device name that trims to empty is sent as "phone". Any exception thrown by
                    // this call, such as a network failure, goes to onFailure.
                    graph.relay.deviceLogin(account.trim(), password, device.trim().ifBlank { "phone" })
                }.onSuccess { res ->
                    graph.settings.update {
                        // An existing primary server is kept when its url is non-blank, otherwise
                        // SettingsStore.DEFAULT_PRIMARY is used. The s3 value from the response
                        // replaces the stored one only when it is non-null.
                        it.copy(primary = if (it.primary.url.isNotBlank()) it.primary else SettingsStore.DEFAULT_PRIMARY,
                            token = res.token,
                            s3 = res.s3 ?: it.s3,
                            account = res.label)
                    }
                    // Once the token is stored, the typed password is cleared from the form's
                    // state.
                    password = ""
                    ctx.toast(t("وارد شدید: %s", res.label))
                    graph.cloud.onSignedIn()
                    PreflightWorker.enqueue(ctx)
                }.onFailure { e ->
                    ctx.toast(when (e.message) {
                        "Wrong account or password" -> t("حساب یا رمز اشتباه است")
                        else -> t("ورود نشد: %s", e.message)
                    })
                }
                // This runs after either handler returns and re-enables the button for another
                // attempt.
                busy = false
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = canGo) {
            Icon(Icons.AutoMirrored.Filled.Login, null)
            // The leading spaces put a gap between the icon and the label.
            Text(if (busy) t("  در حال ورود…") else t("  ورود به حساب"))
        }
    }
}

/**
 * A single-line outlined input whose value is owned by the caller: each edit goes to onChange and
 * only appears once the caller passes it back as value. ltr forces left-to-right text direction,
 * and secret masks the characters.
 */
@Composable
fun Field(
    label: String,
    value: String,
    ltr: Boolean = false,
    secret: Boolean = false,
    onChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = if (ltr) MaterialTheme.typography.bodyMedium.copy(
            textDirection = TextDirection.Ltr
        ) else MaterialTheme.typography.bodyMedium,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = when {
                // secret is checked first, so a field that is both secret and ltr gets the
                // password keyboard, while ltr alone gets the URI keyboard.
                secret -> KeyboardType.Password
                ltr -> KeyboardType.Uri
                else -> KeyboardType.Text
            }
        ),
    )
}
