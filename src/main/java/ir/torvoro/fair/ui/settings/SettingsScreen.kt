/*
 * Shows the settings list and keeps a local copy of the stored settings, read once from the
 * settings flow, so that edits show up at once. Each edit goes through `save`, which swaps the
 * local copy and then writes it in a coroutine, keeping the stored event and device ids. The
 * account row reads subscription status from the relay for each token and colours it when the plan
 * is used up. Sign-out replaces the local copy without a new write and enqueues the AI worker.
 */
package ir.torvoro.fair.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.settings.AppSettings
import ir.torvoro.fair.expense.RateField
import ir.torvoro.fair.i18n.L
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.AccountAccess
import ir.torvoro.fair.ui.components.LANGUAGES
import ir.torvoro.fair.ui.components.SectionTitle
import ir.torvoro.fair.ui.components.formatBytes
import ir.torvoro.fair.ui.components.langLabel
import ir.torvoro.fair.update.UpdateCard
import ir.torvoro.fair.util.Dates
import ir.torvoro.fair.util.Ids
import ir.torvoro.fair.work.AiWorker
import kotlinx.coroutines.launch

/**
 * Settings: app and translation languages, account, processing toggles,
 * currency rates and device info.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(graph: AppGraph, onBack: () -> Unit, openUsage: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val live by graph.settings.flow.collectAsStateWithLifecycle(initialValue = null)
    // Stays null until the settings flow emits; while it is null the screen composes nothing.
    var s by remember { mutableStateOf<AppSettings?>(null) } // optimistic UI, persisted below
    // Sets the local copy first so chips and switches flip without waiting for the write. The
    // `update` lambda gets the stored value, so only the two id fields come from storage and every
    // other field comes from `next`.
    fun save(next: AppSettings) {
        s = next
        // Keep the stored currentEventId and deviceId.
        scope.launch { graph.settings.update { next.copy(currentEventId = it.currentEventId, deviceId = it.deviceId) } }
    }
    // Re-keyed on every emission but only fills `s` while it is null. Later emissions of stored
    // settings do not replace the local copy once it is set.
    LaunchedEffect(live) { if (s == null) s = live }
    // The cleanup runs when the screen leaves composition, not on each recomposition: changed
    // languages or processing settings reach the AI worker.
    DisposableEffect(Unit) { EnqueueAiOnDispose(ctx) }
    // Early return so the rest of the screen works on a non-null snapshot.
    val saved = s ?: return

    Scaffold(topBar = { TopAppBar(title = SettingsScreenSlots.title, navigationIcon = { IconButton(onBack, content = SettingsScreenSlots.backIcon) }) }) { pad ->
        LazyColumn(Modifier.padding(pad), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { UpdateCard(graph.updater, true, Modifier.padding(vertical = 6.dp)) }

            item {
                SectionTitle(t("زبان اپ"))
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The app language uses `L.LANGUAGES`, `L.lang` and `L.set` rather than the
                    // `AppSettings` fields. So unlike the translation languages below, it is not
                    // written through `save`.
                    L.LANGUAGES.forEach { lang ->
                        FilterChip(
                            selected = L.lang == lang,
                            onClick = { L.set(ctx, lang) },
                            label = { Text(langLabel(lang)) },
                        )
                    }
                }
            }
            item { HorizontalDivider() }

            item(content = SettingsScreenSlots.accountTitle)
            // The sign-out callback sets `s` directly instead of calling `save`, so no settings
            // write is launched from here. It then enqueues the AI worker.
            item { AccountCard(graph, saved) { s = it; AiWorker.enqueue(ctx) } }
            item { ListItem(headlineContent = { Text(t("مصرف هوش مصنوعی")) }, modifier = Modifier.clickable(onClick = openUsage)) }
            item { HorizontalDivider() }

            item(content = SettingsScreenSlots.languagesTitle)
            item {
                Text(t("زبان مبدا (زبان من)"), style = MaterialTheme.typography.labelLarge)
                // `saved` is the snapshot from this composition, so each pick copies it with one
                // field changed.
                LangChips(saved.myLang) { save(saved.copy(myLang = it)) }
                Text(t("زبان مقصد (زبان طرف مقابل)"), style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 8.dp))
                LangChips(saved.theirLang) { save(saved.copy(theirLang = it)) }
                Text(
                    t("صحبت شما از مبدا به مقصد و صحبت طرف مقابل از مقصد به مبدا ترجمه می\u200cشود. دکمه و راهنمای طرف مقابل به زبان مقصد نشان داده می\u200cشود."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
            item { Toggle(t("پردازش خودکار مکالمه، کارت و بروشور"), saved.autoProcess) { save(saved.copy(autoProcess = it)) } }
            item {
                Toggle(t("فیلم با کیفیت 1080p (حجم بیشتر)"), saved.videoFullHd) { save(saved.copy(videoFullHd = it)) }
            }
            item { HorizontalDivider() }
            item(content = SettingsScreenSlots.costsTitle)
            item(content = SettingsScreenSlots.ratesNote)
            item { RateField("CNY", saved.cnyRate) { save(saved.copy(cnyRate = it)) } }
            item { RateField("USD", saved.usdRate) { save(saved.copy(usdRate = it)) } }
            item { HorizontalDivider() }
            item(content = SettingsScreenSlots.aboutTitle)
            // Device id is shortened with `Ids.short`. Free space and the files root path are read
            // on each composition of this item.
            item { ListItem(SettingsScreenSlots.versionLine, supportingContent = { Text(t("شناسه\u0654 دستگاه: %s\nفضای آزاد: %s\n%s", Ids.short(saved.deviceId), formatBytes(graph.files.freeBytes()), graph.files.root.path)) }) }
        }
    }
}

@Composable
private fun LangChips(selected: String, onPick: (String) -> Unit) {
    // Scrolls sideways so the whole language list fits on one row. A chip is selected by plain
    // string equality with `selected`.
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) { LANGUAGES.forEach { lang -> FilterChip(selected = selected == lang, onClick = { onPick(lang) }, label = { Text(langLabel(lang)) }) } }
}

/** Account row: who is signed in, the subscription line and the sign-out action. */
@Composable
private fun AccountCard(graph: AppGraph, settings: AppSettings, onChanged: (AppSettings) -> Unit) {
    // Tied to this composable, so a sign-out still running is cancelled if the card leaves
    // composition.
    val scope = rememberCoroutineScope()

    ListItem(
        headlineContent = {
            Text(if (settings.account.isNotBlank()) t("وارد شده: %s", settings.account.substringBefore('/')) else t("این گوشی وارد حساب شده"))
        },
        supportingContent = {
            AccessLine(graph, settings.token)
        },
        trailingContent = {
            TextButton(onClick = { scope.launch { signOut(graph, onChanged) } }, content = SettingsScreenSlots.signOutButtonContent)
        },
    )
}

/** Subscription / usage / balance line, read from the relay once per token. */
@Composable
private fun AccessLine(graph: AppGraph, token: String) {
    var access by remember { mutableStateOf<AccountAccess?>(null) }
    var failed by remember { mutableStateOf(false) }
    // Runs again whenever the token changes. Any failure clears the line read for an earlier token
    // and sets the error flag instead of propagating.
    LaunchedEffect(token) {
        runCatching { graph.relay.access() }
            .onSuccess { access = it }
            .onFailure { access = null; failed = true }
    }
    // The `!!` uses below are needed because `access` is a delegated property, which Kotlin cannot
    // smart-cast.
    val plan = access?.plan
    // Branches are checked in order. No data yet shows either a loading line or an unavailable
    // line, depending on `failed`. Unknown or unlimited access shows unlimited. A plan that has
    // not started shows its length in days. An inactive plan shows the expired message. An active
    // plan shows its end details. No plan at all shows the balance.
    val line = when {
        access == null -> if (failed) t("وضعیت اشتراک الان در دسترس نیست") else t("در حال گرفتن وضعیت اشتراک…")
        !access!!.known || access!!.unlimited -> t("دسترسی بدون محدودیت")
        plan != null && !plan.started -> t("اشتراک %s روزه", plan.days)
        plan != null && !plan.active -> t("اشتراک تمام شده؛ برای تمدید با فروشنده تماس بگیرید")
        plan != null -> {
            // Integer division drops partial days. For example, an end 2.5 days ahead gives
            // 216,000,000 / 86,400,000 = 2. A past or null end gives 0.
            val remainingDays = (((plan.endsAt ?: 0L) - System.currentTimeMillis()) / 86_400_000L).coerceAtLeast(0)
            t("اشتراک تا %s (%s روز مانده)", formatDay(plan.endsAt ?: 0L), remainingDays) +
                (if (plan.cap > 0) "\n" + t("مصرف این ماه: %s٪ از سقف", (plan.used * 100 / plan.cap).coerceAtMost(100)) else "") +
                (if ((access!!.balance ?: 0L) > 0) "\n" + t("اعتبار اضافه: %s تومان", "%,d".format(access!!.balance)) else "")
        }
        else -> t("اعتبار: %s تومان", "%,d".format(access!!.balance ?: 0L))
    }
    // Only a started plan can be marked exhausted. That happens when the plan is inactive, or when
    // its cap is reached with no positive balance left. For example, cap 100, used 100 and balance
    // 0 is shown in the error colour, while the same plan with balance 5000 is not.
    val exhausted = plan != null && plan.started &&
        (!plan.active || (plan.cap > 0 && plan.used >= plan.cap && (access?.balance ?: 0L) <= 0))
    Text(
        line,
        color = if (exhausted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Delegates to `Dates.day`, so the end date uses the same format as the rest of the app.
 */
private fun formatDay(ms: Long): String = Dates.day(ms)

@Composable
private fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Only the switch changes the value; tapping the row itself does nothing.
    ListItem(headlineContent = { Text(label) }, trailingContent = { Switch(checked = checked, onCheckedChange = onChange) })
}
