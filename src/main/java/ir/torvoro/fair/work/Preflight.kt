package ir.torvoro.fair.work

import android.Manifest
import android.os.Build
import android.os.PowerManager
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.net.S3Client
import ir.torvoro.fair.ui.components.formatBytes
import ir.torvoro.fair.ui.components.hasPermissions
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.json.JsonPrimitive

/**
 * Readiness checks for the app: permissions, servers, translation voice,
 * document scanner, archive, storage and battery. Each check carries its own
 * plain-language detail and, where the user can act, its own action label.
 */
class Preflight(private val graph: AppGraph) {

    val permissions: List<String> = buildList {
        add(Manifest.permission.CAMERA)
        add(Manifest.permission.RECORD_AUDIO)
        // POST_NOTIFICATIONS exists as a runtime permission only from API 33, so it is requested
        // only there.
        if (Build.VERSION.SDK_INT >= 33) add(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Runs every check, reporting each result to [onCheck] as it lands. The
     * server and archive checks report RUNNING first, so the UI can show an
     * in-progress state before the probe returns. The full list is also
     * returned at the end, for callers that only care about the final result.
     */
    suspend fun run(probeAi: Boolean, onCheck: (Check) -> Unit = {}): List<Check> {
        val ctx = graph.context
        val out = mutableListOf<Check>()
        // Replaces an earlier result with the same id, otherwise appends.
        fun put(check: Check) {
            // Each row keeps the slot of its first insertion, so a RUNNING row is overwritten in
            // place by its result. Every update is still forwarded to onCheck.
            val index = out.indexOfFirst { it.id == check.id }
            if (index >= 0) out[index] = check else out.add(check)
            onCheck(check)
        }

        // 1. Permissions.
        val missing = !hasPermissions(ctx, permissions)
        put(
            Check(
                "perm", t("اجازه‌ها (دوربین، میکروفون، اعلان)"),
                if (missing) CheckState.FAIL else CheckState.OK,
                if (missing) t("بعضی اجازه‌ها داده نشده") else t("همه داده شده"),
                t("درخواست"),
            )
        )

        // Settings are read once, so every check in this run sees the same snapshot.
        val settings = graph.settings.current()

        // 2. Relay + AI — one probe per configured server, each with its own
        // row; probeAi is passed on to the relay's health call.
        for ((index, server) in settings.servers.withIndex()) {
            // Row ids depend on list position, and attention() recognises these rows by the
            // "server" prefix.
            val id = "server${index}"
            // Only the first server in the list gets the main label; every later one gets the
            // backup label.
            val label = if (index == 0) t("سرور اصلی") else t("سرور پشتیبان")
            put(
                Check(
                    id = id,
                    title = label,
                    state = CheckState.RUNNING,
                    detail = server.url,
                    actionLabel = null,
                )
            )
            val started = System.currentTimeMillis()
            runCatching { graph.relay.health(server, probeAi) }
                .onSuccess {
                    // This latency covers the whole health call, including the AI probe when
                    // probeAi is set.
                    val latencyMs = System.currentTimeMillis() - started
                    // The value is compared by its content, so both a boolean and a string "true"
                    // count. A missing ai map or key counts as not configured.
                    val configured = (it.ai?.get("configured") as? JsonPrimitive)?.content == "true"
                    val probe = it.probe
                    // The branch order matters. Whenever a probe result exists, it decides the
                    // row, so a failed probe gives FAIL even if the server reports AI as
                    // configured. Without a probe, the configured flag only chooses between OK and
                    // WARN.
                    val (state, detail) = when {
                        probe != null && probe.ok ->
                            CheckState.OK to
                                t("ترجمه کار می‌کند (%s ms) · اتصال %s ms", probe.ms, latencyMs)
                        probe != null -> CheckState.FAIL to
                            t("هوش مصنوعی: %s %s", probe.error?.code, probe.error?.message ?: "")
                        configured -> CheckState.OK to
                            t("در دسترس (%s ms) · نسخه %s", latencyMs, it.version)
                        else -> CheckState.WARN to
                            t(
                                "سرور در دسترس است (%s ms) ولی کلید هوش مصنوعی (AvalAI یا Gemini) تنظیم نشده",
                                latencyMs,
                            )
                    }
                    put(
                        Check(
                            id = id,
                            title = label,
                            state = state,
                            detail = detail,
                            actionLabel = if (probeAi) null else t("تست ترجمه"),
                        )
                    )
                }
                .onFailure {
                    put(
                        Check(
                            id = id,
                            title = label,
                            state = CheckState.FAIL,
                            detail = it.message ?: t("در دسترس نیست"),
                            actionLabel = t("تلاش دوباره"),
                        )
                    )
                }
        }

        // 2b. Translation voice: whether Chinese and Farsi can be spoken on
        // the device or come from the server.
        val chineseOnDevice = graph.speaker.canSpeak("zh")
        // Farsi availability only changes the detail text; the row's state depends on Chinese
        // alone.
        val farsiOnDevice = graph.speaker.canSpeak("fa")
        put(
            Check(
                id = "tts",
                title = t("صدای ترجمه (چینی و فارسی)"),
                state = if (chineseOnDevice) CheckState.OK else CheckState.WARN,
                detail = listOf(
                    if (chineseOnDevice) t("چینی: روی گوشی (فوری، بدون اینترنت)")
                    else t("چینی: از سرور (حدود یک ثانیه؛ صدای آفلاین گوشی فوری است و بی‌اینترنت هم کار می‌کند)"),
                    if (farsiOnDevice) t("فارسی: روی گوشی") else t("فارسی: از سرور"),
                ).joinToString(" · "),
                actionLabel = if (chineseOnDevice) null else t("نصب صدای چینی"),
            )
        )

        // 2c. Google's document-scanner module.
        val scanner = GmsDocumentScanning.getClient(
            GmsDocumentScannerOptions.Builder()
                .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL)
                .build()
        )
        runCatching {
            ModuleInstall.getClient(ctx).areModulesAvailable(scanner).await()
                .areModulesAvailable()
        }.onSuccess { available ->
            put(
                Check(
                    id = "scanner",
                    title = t("اسکنر اسناد (Google)"),
                    state = if (available) CheckState.OK else CheckState.WARN,
                    detail = if (available) t("نصب است")
                    else t("نصب نیست؛ کارت و بروشور با دوربین خود برنامه عکس گرفته می‌شوند"),
                    actionLabel = if (available) null else t("دانلود"),
                )
            )
        }.onFailure {
            // If the module query fails, the row is a WARN with no action rather than a FAIL,
            // because the app's own camera still covers cards and brochures.
            put(
                Check(
                    "scanner", t("اسکنر اسناد (Google)"), CheckState.WARN,
                    t("در دسترس نیست؛ کارت و بروشور با دوربین خود برنامه عکس گرفته می‌شوند"), null,
                )
            )
        }

        // 3. Archive — only probed if it's configured at all.
        val s3 = settings.s3
        // An incomplete archive config makes no network call and never shows a RUNNING row.
        if (!s3.isComplete) {
            put(
                Check(
                    "s3", t("آرشیو فایل‌ها"), CheckState.WARN, t("تنظیم نشده (در تنظیمات)"),
                    actionLabel = null,
                )
            )
        } else {
            put(
                Check("s3", t("آرشیو فایل‌ها"), CheckState.RUNNING, s3.endpoint, null)
            )
            runCatching { S3Client(graph.http.client(), s3).bucketExists() }
                .onSuccess {
                    // A reachable endpoint whose bucket is missing is still a FAIL, but with a
                    // generic detail instead of an exception message.
                    put(
                        Check(
                            id = "s3",
                            title = t("آرشیو فایل‌ها"),
                            state = if (it) CheckState.OK else CheckState.FAIL,
                            detail = if (it) t("باکت %s در دسترس است", s3.bucket) else t("باکت پیدا نشد"),
                            actionLabel = null,
                        )
                    )
                }
                .onFailure {
                    put(
                        Check(
                            id = "s3",
                            title = t("آرشیو فایل‌ها"),
                            state = CheckState.FAIL,
                            detail = it.message ?: t("خطا"),
                            actionLabel = null,
                        )
                    )
                }
        }

        // 4. Storage.
        val freeBytes = graph.files.freeBytes()
        put(
            Check(
                id = "storage",
                title = t("فضای خالی گوشی"),
                state = when {
                    // The thresholds are in bytes. Above 20 GiB (21,474,836,480 bytes) is OK,
                    // above 5 GiB up to exactly 20 GiB is WARN, and 5 GiB or less is FAIL. The
                    // Long literal keeps 20 * 1024³ from overflowing Int.
                    freeBytes > 20L * 1024 * 1024 * 1024 -> CheckState.OK
                    freeBytes > 5L * 1024 * 1024 * 1024 -> CheckState.WARN
                    else -> CheckState.FAIL
                },
                detail = t(
                    "%s آزاد — برای چند صد غرفه با فیلم دست‌کم ۲۰ گیگ لازم است",
                    formatBytes(freeBytes),
                ),
                actionLabel = null,
            )
        )

        // 5. Battery — whether the app is exempt from battery optimizations,
        // so background work isn't stopped.
        val powerManager = ctx.getSystemService(PowerManager::class.java)
        // A null PowerManager is treated as not exempt, which yields WARN.
        val ignoreBatteryOpt =
            powerManager?.isIgnoringBatteryOptimizations(ctx.packageName) == true
        put(
            Check(
                "battery", t("اجرای پس‌زمینه (بهینه‌سازی باتری)"),
                if (ignoreBatteryOpt) CheckState.OK else CheckState.WARN,
                if (ignoreBatteryOpt) t("آزاد است")
                else t("ممکن است همگام‌سازی در پس‌زمینه متوقف شود"),
                if (ignoreBatteryOpt) null else t("آزاد کردن"),
            )
        )

        return out
    }

    companion object {
        /** Picks the checks that need the user's attention: missing
         *  permissions, a Chinese voice that isn't on the device, battery
         *  optimization still on, storage below the comfortable level, and
         *  unreachable servers. */
        fun attention(checks: List<Check>): List<Check> = checks.filter {
            // Scanner and archive rows are never picked here, and a server row is picked only on
            // FAIL, not on WARN or RUNNING.
            when (it.id) {
                "perm" -> it.state == CheckState.FAIL
                "tts" -> it.state == CheckState.WARN
                "battery" -> it.state == CheckState.WARN
                "storage" -> it.state != CheckState.OK
                else -> it.id.startsWith("server") && it.state == CheckState.FAIL
            }
        }
    }
}
