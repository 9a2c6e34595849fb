/*
 * Builds the dictation home screen in Compose, from mic-bubble setup and a try-out field to
 * language choice and links to the styles, dictionary and snippets screens. DictationScreen
 * collects settings, words and snippets from the graph and re-reads mic permission and bubble
 * state on every resume. It passes those flags down to BubbleSetup, which shows the setup steps,
 * and to TryField, which starts and stops graph.dictation and renders its state flow. Language
 * chips write their choice through suspend calls launched on a scope tied to this composition.
 * Step and Entry are shared card layouts.
 */
package ir.torvoro.fair.ui.dictation

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.filled.ShortText
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.dictation.Category
import ir.torvoro.fair.dictation.DICTATION_LANGUAGES
import ir.torvoro.fair.dictation.DictationBubble
import ir.torvoro.fair.dictation.DictationState
import ir.torvoro.fair.dictation.TRANSLATE_TARGETS
import ir.torvoro.fair.dictation.Target
import ir.torvoro.fair.dictation.dictationLangLabel
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.rememberPermissionRequest
import kotlinx.coroutines.launch

/**
 * The dictation home: mic bubble setup, a try-out field, dictation and
 * translation languages, and entries to styles, dictionary and snippets.
 */
@Composable
fun DictationScreen(
    graph: AppGraph,
    openStyles: () -> Unit,
    openDictionary: () -> Unit,
    openSnippets: () -> Unit,
) {
    val context = LocalContext.current
    // The grant callback is empty. When the permission dialog closes and the screen resumes, the
    // resume effect below reads the new permission state into micGranted.
    val requestMic = rememberPermissionRequest(listOf(Manifest.permission.RECORD_AUDIO)) {}
    // settings is null until the first emission. Every use below goes through ?., so no chip is
    // selected and the styles summary is empty until settings load.
    val settings by graph.settings.flow.collectAsStateWithLifecycle(initialValue = null)
    // Starts as an empty list, so the dictionary entry shows its empty-state hint until the first
    // database emission.
    val allWords by graph.db.words().observeAll().collectAsStateWithLifecycle(initialValue = emptyList())
    // Deleted words stay in the table as tombstones and are not counted.
    val words = allWords.filterNot { it.deleted }
    // Unlike words, snippets are counted as emitted, with no deleted filter.
    val snippets by graph.db.snippets().observeAll().collectAsStateWithLifecycle(initialValue = emptyList())
    // Both flags start false, so the first frame shows the setup steps until the resume effect
    // sets the real values.
    var micGranted by remember { mutableStateOf(false) }
    var bubbleOn by remember { mutableStateOf(false) }
    // Re-read on every resume: the user flips these in system Settings, off-app.
    LifecycleResumeEffect(Unit) {
        bubbleOn = DictationBubble.enabled(context)
        micGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        // There is nothing to undo on pause or dispose; the effect only exists to re-read state on
        // resume.
        PauseOrDisposeResult(this)
    }
    // A null settings value and a blank token both give false. The sign-in card and the disabled
    // try-out therefore also appear briefly before settings load.
    val hasToken = settings?.token?.isNotBlank() == true

    Column(
        Modifier
            .statusBarsPadding()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(t("سفرنگار"), style = MaterialTheme.typography.headlineMedium)
        Text(
            t("هر جا می‌نویسید، به‌جای تایپ حرف بزنید: میکروفون را بزنید، صحبت کنید و دوباره بزنید تا متن نوشته شود."),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // requestMic goes down so step 1 of the setup can launch the permission request.
        BubbleSetup(micGranted, bubbleOn, requestMic)
        if (!hasToken) {
            ElevatedCard(content = signInRequiredContent)
        }

        Text(t("امتحان"), style = MaterialTheme.typography.titleMedium)
        // Dictating needs both the mic permission and a token; TryField also disables its button
        // while a result is being sent.
        TryField(graph, enabled = micGranted && hasToken)

        Text(t("دیکته"), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
        // Launched language updates run on this scope and are cancelled if the screen leaves
        // composition.
        val scope = rememberCoroutineScope()
        Text(t("زبان دیکته"), style = MaterialTheme.typography.labelLarge)
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A chip is selected when its code equals settings.dictLang; tapping it launches
            // updateLanguage with that code.
            DICTATION_LANGUAGES.forEach { code ->
                FilterChip(
                    selected = settings?.dictLang == code,
                    onClick = { scope.launch { updateLanguage(graph, code) } },
                    label = { Text(dictationLangLabel(code)) },
                )
            }
        }
        Text(t("زبان ترجمه (دکمهٔ کوچک کنار میکروفون)"), style = MaterialTheme.typography.labelLarge)
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Never offer translating into the dictation language itself.
            TRANSLATE_TARGETS.filterNot { it == settings?.dictLang }.forEach { code ->
                FilterChip(
                    selected = settings?.translateTo == code,
                    onClick = { scope.launch { updateSecondLanguage(graph, code) } },
                    label = { Text(dictationLangLabel(code)) },
                )
            }
        }

        // The summary reads as "category label: tone label" for each Category entry, joined by " ·
        // ". It falls back to "" while settings are null, and Entry then hides the line.
        Entry(
            Icons.Default.Palette, t("سبک‌ها"),
            settings?.let { s ->
                Category.entries.joinToString(" · ") { c -> "${c.label}: ${s.tone(c).label}" }
            } ?: "",
            openStyles,
        )
        // The count covers only non-deleted words: three rows with one tombstone show 2.
        Entry(
            Icons.AutoMirrored.Filled.MenuBook, t("واژه‌نامه"),
            if (words.isEmpty()) t("نام‌ها و اصطلاحات را همان‌طور که می‌خواهید بنویسد") else t("%s واژه", words.size),
            openDictionary,
        )
        Entry(
            Icons.AutoMirrored.Filled.ShortText, t("میان‌برها"),
            if (snippets.isEmpty()) t("یک عبارت بگویید، متن کامل نوشته شود") else t("%s میان‌بر", snippets.size),
            openSnippets,
        )
    }
}

/**
 * A numbered setup card. While done is false it shows the action button wired to onClick; once
 * done, it shows a check icon and no button.
 */
@Composable
private fun Step(n: Int, text: String, done: Boolean, action: String, onClick: () -> Unit) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        Row(
            Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("$n.", style = MaterialTheme.typography.titleMedium)
            Text(text, Modifier.weight(1f))
            if (done) {
                Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.primary)
            } else {
                TextButton(onClick) { Text(action) }
            }
        }
    }
}

/**
 * The whole card is the click target; the about line is left out when it is blank, not drawn
 * empty.
 */
@Composable
private fun Entry(icon: ImageVector, title: String, about: String, onClick: () -> Unit) {
    ElevatedCard(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                if (about.isNotBlank()) {
                    Text(
                        about,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Try-out field: each dictated result is appended to the text, and stopping
 * hands the field's last 400 characters to the dictation along with it.
 */
@Composable
private fun TryField(graph: AppGraph, enabled: Boolean) {
    val context = LocalContext.current
    // The dictation state and mic level come from graph.dictation, which this screen shares with
    // any other dictation caller.
    val state by graph.dictation.state.collectAsStateWithLifecycle()
    val level by graph.dictation.level.collectAsStateWithLifecycle()
    // The typed and dictated text lives only in remember, so it resets whenever TryField leaves
    // composition.
    var text by remember { mutableStateOf("") }
    // Only Recording counts as recording. From Idle, Done or Failed, a tap starts a new session.
    val recording = state is DictationState.Recording

    OutlinedTextField(
        text, { text = it },
        Modifier.fillMaxWidth().heightIn(min = 120.dp),
        placeholder = dictationPlaceholder,
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each result passed to the start callback is appended with one space in front only when
        // the text is non-blank and does not end in whitespace. "hi" plus "there" gives "hi
        // there", "hi\n" plus "there" gives "hi\nthere", and "" plus "there" gives "there".
        Button(
            onClick = {
                if (recording) {
                    // Stopping passes at most the last 400 characters as context; shorter text is
                    // passed whole, so a 50-character field sends all 50.
                    graph.dictation.stop(text.takeLast(400))
                } else graph.dictation.start(
                    Target(Category.OTHER),
                ) { t -> text = (if (text.isNotBlank() && !text.last().isWhitespace()) "$text " else text) + t }
            },
            enabled = enabled && state !is DictationState.Sending,
        ) {
            // The icon and label flip between stop and mic, following the recording flag.
            Icon(
                if (recording) Icons.Default.Stop else Icons.Default.Mic,
                null,
            )
            Text(
                if (recording) t("  پایان")
                else t("  صحبت کنید"),
            )
        }
        // Copies the whole field to the system clipboard as plain text; disabled while the text is
        // blank.
        OutlinedButton(
            onClick = {
                context.getSystemService(ClipboardManager::class.java)
                    .setPrimaryClip(ClipData.newPlainText(t("سفرنگار"), text))
            },
            enabled = text.isNotBlank(),
            content = copyButtonContent,
        )
        // Clearing only empties the local text; it does not touch the dictation state or a running
        // recording.
        TextButton(onClick = { text = "" }, enabled = text.isNotBlank(), content = clearButtonContent)
    }
    // Status line for the current dictation stage; nothing while idle.
    when (val s = state) {
        is DictationState.Recording -> {
            Text(t("در حال شنیدن…"), color = MaterialTheme.colorScheme.error)
            // While recording, the bar is determinate and driven by the live mic level, read
            // through the lambda.
            LinearProgressIndicator({ level }, Modifier.fillMaxWidth())
        }
        DictationState.Sending -> {
            Text(t("در حال نوشتن…"))
            // While sending, the bar has no progress value and runs indeterminate.
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        is DictationState.Done -> Text(
            t("%s ثانیه", s.ms / 1000.0),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        is DictationState.Failed -> Text(s.message, color = MaterialTheme.colorScheme.error)
        // Idle draws nothing. The Done branch above divides ms by 1000.0, so 2350 ms gives 2.35 in
        // the seconds text.
        DictationState.Idle -> Unit
    }
}

/**
 * Mic bubble setup as steps: mic permission, then the accessibility service.
 * Once both are on, this collapses to a single confirmation.
 */
@Composable
private fun BubbleSetup(mic: Boolean, on: Boolean, requestMic: () -> Unit) {
    val context = LocalContext.current
    Text(
        t("دکمهٔ میکروفون روی کیبورد خود گوشی (پیشنهادی)"),
        style = MaterialTheme.typography.titleMedium,
    )
    Text(
        t("با کیبورد همیشگی‌تان (Gboard، سامسونگ و…) بنویسید؛ هر وقت کیبورد باز شود یک دکمهٔ میکروفون گرد بالای آن می‌آید. بزنید، صحبت کنید، دوباره بزنید. دکمه را با انگشت به هر جای صفحه می‌شود کشید و در هر برنامه همان‌جا می‌ماند؛ نگه داشتنش آن را تا فیلد بعدی پنهان می‌کند."),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Text(
        t("دکمهٔ کوچک کنار میکروفون ترجمه می‌کند: به زبان خودتان بگویید، به زبانی که رویش نوشته (مثلاً 中 یا EN) تایپ می‌شود؛ مثلاً در وی‌چت فارسی بگویید و چینی نوشته شود. نگه داشتن دکمهٔ کوچک، زبان را عوض می‌کند."),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )

    // With the mic granted and the bubble enabled, only this confirmation card is shown. The early
    // return skips both steps and the Android 13 hint.
    if (mic && on) {
        // One collapsed confirmation, not two cards each saying "enabled".
        ElevatedCard(Modifier.fillMaxWidth()) {
            Row(
                Modifier.padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.CheckCircle,
                    null,
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(
                    t("دکمهٔ میکروفون روشن است."),
                    Modifier.weight(1f),
                )
                // This button opens the system accessibility settings, because the bubble service
                // is switched off there, not in the app.
                TextButton(
                    onClick = {
                        context.startActivity(
                            Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS),
                        )
                    },
                    content = turnOffButtonContent,
                )
            }
        }
        return
    }

    // Step 1 counts as done once the mic permission is granted; otherwise its button launches the
    // permission request.
    Step(
        1,
        t("اجازهٔ میکروفون"),
        mic,
        t("دادن اجازه"),
        requestMic,
    )
    // Step 2 counts as done once DictationBubble.enabled reports true on resume; its button opens
    // the accessibility settings.
    Step(
        2,
        t("در «دسترس‌پذیری» گوشی، «سفرنگار – دکمهٔ دیکته» را روشن کنید"),
        on,
        t("باز کردن تنظیمات"),
        { context.startActivity(Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS)) },
    )
    // On Android 13+ sideloaded apps need "restricted settings" allowed before
    // their accessibility service can be switched on.
    if (!on && Build.VERSION.SDK_INT >= 33) {
        // This card is shown only while the service is off and the device runs API 33 or newer.
        ElevatedCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(t("اگر روشن نمی‌شود یا خاکستری است"), style = MaterialTheme.typography.titleSmall)
                Text(
                    t("اندروید برای اپ‌هایی که از فایل نصب شده‌اند این کلید را قفل می‌کند. یک بار: اطلاعات برنامهٔ سفرنگار را باز کنید ← منوی ⋮ بالای صفحه ← «اجازه دادن به تنظیمات محدودشده»، بعد دوباره کلید را روشن کنید."),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Opens this app's own details page by passing a package: URI built from
                // context.packageName.
                TextButton(
                    onClick = {
                        context.startActivity(
                            Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.packageName, null),
                            ),
                        )
                    },
                    content = openAppInfoButtonContent,
                )
            }
        }
    }
}
