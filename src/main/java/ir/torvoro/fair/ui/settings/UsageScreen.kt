/*
 * Shows a usage dashboard. On first composition, and each time the refresh button bumps a counter,
 * a coroutine fetches a 30-day usage report from graph.relay and stores either the report or an
 * error message in remembered state. Until a report arrives, the list shows a progress bar or the
 * error. After that it shows three totals cards, a note, and one card per byModel entry. The
 * private helpers format labels, token counts and costs, and both number formatters use Locale.US
 * so the digits and decimal point do not follow the device locale.
 */
package ir.torvoro.fair.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.UsageReport
import ir.torvoro.fair.net.UsageTotals

import java.util.Locale

// Usage dashboard: today / 30-day / all-time totals plus a per-task breakdown.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UsageScreen(graph: AppGraph, onBack: () -> Unit) {
    var report by remember { mutableStateOf<UsageReport?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // retry only serves as the LaunchedEffect key, so incrementing it cancels any fetch in
    // progress and starts a new one.
    var retry by remember { mutableIntStateOf(0) }
    LaunchedEffect(retry) {
        // The error is cleared before refetching, but report keeps its old value. A failed refresh
        // after a success therefore leaves the old report on screen, and the error is never shown,
        // because the error branch renders only while report is null.
        error = null
        runCatching { graph.relay.usage(30) }
            .onSuccess { report = it }
            .onFailure { error = it.message ?: t("خطا") }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = UsageScreenSlots.title,
                navigationIcon = {
                    IconButton(onClick = onBack, content = UsageScreenSlots.backIcon)
                },
                actions = {
                    IconButton(onClick = { retry++ }, content = UsageScreenSlots.refreshIcon)
                },
            )
        },
    ) { pad ->
        val r = report
        LazyColumn(
            modifier = Modifier.padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Until a report exists, a single item shows the error if one is set, or otherwise an
            // indeterminate progress bar.
            if (r == null) {
                item {
                    if (error != null) {
                        Text(
                            t("دریافت نشد: %s", error),
                            color = MaterialTheme.colorScheme.error,
                        )
                    } else {
                        LinearProgressIndicator(Modifier.fillMaxWidth())
                    }
                }
                // Leaves the builder early so that no cards are built from a null report.
                return@LazyColumn
            }
            item { TotalsCard(t("امروز"), r.today) }
            item { TotalsCard(t("۳۰ روز اخیر"), r.period) }
            item { TotalsCard(t("از ابتدا"), r.total) }
            item(content = UsageScreenSlots.freeKeyNote)

            // The header is added only when there are per-task rows. Calling items on an empty
            // list adds nothing.
            if (r.byModel.isNotEmpty()) {
                item(content = UsageScreenSlots.breakdownTitle)
            }
            items(r.byModel) { m ->
                ElevatedCard(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(12.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(taskLabel(m.task), fontWeight = FontWeight.SemiBold)
                            Text(
                                t("%s درخواست · %s تا + %s تو", m.calls, tokens(m.input), tokens(m.output)),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // The weighted column takes the remaining width, which pushes the cost
                        // text to the end of the row.
                        Text(usd(m.costUsd), fontFamily = FontFamily.Monospace)
                    }
                }
            }
        }
    }
}

@Composable
private fun TotalsCard(title: String, totals: UsageTotals) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Row {
                // The weight makes the title fill the row, so the cost sits at the trailing edge.
                Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                Text(
                    usd(totals.costUsd),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The total token count is input plus output. For example, 1,200 in and 300 out gives
            // "1.5K" total, "1.2K" input and "300" output.
            Text(
                t("%s درخواست · %s توکن (ورودی %s، خروجی %s)", totals.calls, tokens(totals.input + totals.output), tokens(totals.input), tokens(totals.output)),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Maps known task keys to localized labels. Any other key is shown as the raw string.
 */
private fun taskLabel(task: String) = when (task) {
    "turn" -> t("ترجمهٔ گفتگو (هر نوبت)")
    "translate" -> t("ترجمهٔ متن")
    "tts" -> t("خواندن با صدا (سرور)")
    "job:brochure" -> t("بروشور")
    "job:card" -> t("کارت ویزیت")
    "job:photo" -> t("عکس")
    "job:conversation" -> t("خلاصه و متن کامل مکالمه")
    "job:voice_note" -> t("یادداشت صوتی")
    else -> task
}

/**
 * Picks the unit by magnitude: 999 gives "999", 1,500 gives "1.5K", and 2,345,678 gives "2.35M".
 * Negative values fall through to the plain toString branch.
 */
private fun tokens(n: Long) = when {
    n >= 1_000_000 -> "%.2fM".format(Locale.US, n / 1_000_000.0)
    n >= 1_000 -> "%.1fK".format(Locale.US, n / 1_000.0)
    else -> n.toString()
}

private fun usd(v: Double?): String {
    // A missing cost shows a localized placeholder instead of a number.
    if (v == null) return t("قیمت نامعلوم")
    // Costs under one cent get four decimals so small charges do not round to $0.00. For example,
    // 0.0042 gives "$0.0042" and 1.5 gives "$1.50". Negative values also take the four-decimal
    // branch.
    return if (v < 0.01) "$%.4f".format(Locale.US, v) else "$%.2f".format(Locale.US, v)
}
