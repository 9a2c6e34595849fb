/*
 * Shows the readiness checks that graph.preflight reports and lets the user rerun them or act on
 * unfinished ones. runAll starts a preflight run in the composition's coroutine scope. Each Check
 * it reports is merged by id into the shared list checks, which the LazyColumn draws as tinted
 * cards. The AiWorker is enqueued after the run returns. Card buttons branch on the check id to
 * open system screens, ask for permissions, download the scanner module or rerun with probeAi set,
 * and both runAll and putCheck write into the same list.
 */
package ir.torvoro.fair.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest
import com.google.mlkit.vision.documentscanner.GmsDocumentScanner
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.rememberPermissionRequest
import ir.torvoro.fair.ui.components.toast
import ir.torvoro.fair.work.AiWorker
import ir.torvoro.fair.work.Check
import ir.torvoro.fair.work.CheckState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun PreflightScreen(graph: AppGraph, onBack: () -> Unit) {
  val ctx = LocalContext.current
  val scope = rememberCoroutineScope()
  // Snapshot list, so every replace or append made by a run or a button recomposes the cards.
  val checks = remember { mutableStateListOf<Check>() }
  // Remembered so the same scanner client is passed to the module install request on every
  // recomposition.
  val scanner =
    remember {
      GmsDocumentScanning.getClient(
        GmsDocumentScannerOptions.Builder()
          .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
          .build()
      )
    }
  // The callback upserts by id, which keeps one entry per id and so keeps the LazyColumn keys
  // unique. A new id is appended, so cards keep the order in which ids first arrived.
  // AiWorker.enqueue runs only after preflight.run returns.
  fun runAll(probeAi: Boolean) =
    scope.launch {
      graph.preflight.run(probeAi) { c ->
        val i = checks.indexOfFirst { it.id == c.id }
        if (i >= 0) checks[i] = c else checks.add(c)
      }
      AiWorker.enqueue(ctx)
    }
  // After the permission request, the checks are rerun without the probe so the list shows the new
  // result.
  val askPermission = rememberPermissionRequest(graph.preflight.permissions) { runAll(false) }
  // Keyed on Unit, so the quick pass starts once when the screen enters composition, not on every
  // recomposition.
  LaunchedEffect(Unit) { runAll(false) }
  Scaffold(
    topBar = {
      TopAppBar(
        title = PreflightScreenSlots.title,
        navigationIcon = { IconButton(onClick = onBack, content = PreflightScreenSlots.backIcon) }
      )
    }
  ) { pad ->
    LazyColumn(modifier = Modifier.padding(pad), contentPadding = PaddingValues(12.dp)) {
      item {
        Text(
          t(
            "این بررسی را در ایران و قبل از پرواز انجام دهید: ماژول اسکنر و صدای چینی در چین دانلود نمی‌شوند."
          ),
          Modifier.padding(8.dp),
          style = MaterialTheme.typography.bodyMedium
        )
        // The only place, besides the server cards, that passes probeAi = true.
        Button(
          onClick = { runAll(true) },
          modifier = Modifier.fillMaxWidth().padding(8.dp),
          content = PreflightScreenSlots.fullCheckButtonContent
        )
      }
      // Keys come from check ids, so a card whose check is replaced in place keeps its position
      // and item state.
      items(checks.size, key = { checks[it].id }) { idx ->
        val c = checks[idx]
        // Merged semantics make accessibility services read the card's title, detail and button as
        // one element.
        Card(
          Modifier.fillMaxWidth().padding(8.dp).semantics(mergeDescendants = true) {},
          colors =
            CardDefaults.cardColors(
              containerColor =
                when (c.state) {
                  CheckState.OK -> Color(0xFFE9F5E1)
                  CheckState.FAIL -> Color(0xFFFBE3E3)
                  CheckState.WARN -> Color(0xFFFDF3E0)
                  // An unfinished check keeps the theme colour. Only finished results get a tint.
                  CheckState.RUNNING -> MaterialTheme.colorScheme.surfaceVariant
                }
            )
        ) {
          Column(Modifier.padding(12.dp)) {
            // Both the title and the state's enum name go through t before display.
            Text("${t(c.title)} — ${t(c.state.name)}", fontWeight = FontWeight.Bold)
            // An empty detail adds no second line, so the card holds only the title.
            if (c.detail.isNotEmpty())
              Text(
                c.detail,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 4.dp)
              )
            // Hidden for OK checks and for checks without a label. A RUNNING check that has a
            // label still shows its button.
            if (c.actionLabel != null && c.state != CheckState.OK)
              OutlinedButton(
                onClick = {
                  when (c.id) {
                    "battery" -> {
                      // A failure to open battery settings shows a toast, as the TTS action does.
                      runCatching {
                        // The package URI names this app, so the request concerns its own battery
                        // optimisation. runCatching catches the failure when no activity handles
                        // the intent.
                        ctx.startActivity(
                          Intent(
                            android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            Uri.parse("package:" + ctx.packageName)
                          )
                        )
                      }
                        .onFailure { ctx.toast(t("تنظیمات باتری باز نشد")) }
                    }
                    "tts" -> {
                      runCatching {
                          ctx.startActivity(
                            Intent(android.speech.tts.TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
                          )
                        }
                        .onFailure { ctx.toast(t("تنظیمات TTS باز نشد")) }
                    }
                    "perm" -> askPermission()
                    "scanner" -> {
                      // Set first, so the card drops its tint and shows progress while the
                      // download runs.
                      putCheck(
                        checks,
                        c.copy(state = CheckState.RUNNING, detail = t("در حال دانلود…"))
                      )
                      // On success the check itself is not marked OK. A quick rerun lets preflight
                      // report the new state. On failure the card becomes WARN with the listener's
                      // own detail.
                      ModuleInstall.getClient(ctx)
                        .installModules(
                          ModuleInstallRequest
                            .newBuilder()
                            .addApi(scanner)
                            .build()
                        )
                        .addOnSuccessListener { runAll(false) }
                        .addOnFailureListener { e ->
                          putCheck(
                            checks,
                            c.copy(
                              state = CheckState.WARN,
                              detail =
                                t(
                                  "دانلود نشد (Google از ایران اجازه نمی‌دهد)؛ دوربین برنامه جایگزین است"
                                )
                            )
                          )
                        }
                    }
                    "server0", "server1" -> runAll(true)
                  }
                }
              ) { Text(t(c.actionLabel ?: "")) }
          }
        }
      }
    }
  }
}
/**
 * Same upsert as runAll's callback: it replaces the entry with a matching id, or appends it if no
 * entry has that id.
 */
private fun putCheck(checks: SnapshotStateList<Check>, c: Check) {
  val i = checks.indexOfFirst { it.id == c.id }
  if (i >= 0) checks[i] = c else checks.add(c)
}
