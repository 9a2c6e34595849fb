/*
 * Runs one background sync as a WorkManager job that is promoted to a foreground service with a
 * silent progress notification. Each progress callback from the sync engine is written to the
 * shared sync status and redrawn into that same notification. The outcome is recorded as a
 * finished, failed or idle status and reported to the cloud media tracker. Only I/O failures are
 * retried.
 */
package ir.torvoro.fair.work

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import ir.torvoro.fair.FairApp
import ir.torvoro.fair.R
import ir.torvoro.fair.i18n.t
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException

/**
 * Runs the app's sync engine in the background as a foreground worker, showing
 * progress in a quiet notification and publishing it through the graph's sync status.
 */
class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Before any progress exists the bar shows 0, which the builder draws as indeterminate.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo = info(t("در حال آماده‌سازی…"), 0)

    override suspend fun doWork(): Result {
        val graph = (applicationContext as FairApp).graph
        // A failed promotion is swallowed, so the sync still runs even when it cannot go to the
        // foreground.
        try { setForeground(info(t("در حال آماده‌سازی…"), 0)) } catch (_: Throwable) {}
        return try {
            val report = graph.sync.run { p ->
                graph.syncStatus.value = SyncStatus.Running(p)
                // Byte counts win over item counts. For example, 512 of 2048 bytes gives 25, and
                // with no byte total, 3 of 12 items also gives 25. When both totals are zero the
                // result is 0, so the bar is indeterminate.
                val percent = when {
                    p.bytesTotal > 0 -> (p.bytesSent * 100 / p.bytesTotal).toInt()
                    p.total > 0 -> p.done * 100 / p.total
                    else -> 0
                }
                try { setForeground(info(t("%s از %s", p.done, p.total), percent)) } catch (_: Throwable) {}
            }
            graph.syncStatus.value = SyncStatus.Finished(report, System.currentTimeMillis())
            // The tracker is told the run succeeded only when no media item failed.
            graph.cloud.mediaRunEnded(report.mediaFailed == 0)
            Result.success()
        } catch (e: CancellationException) {
            // Stopped (constraints lost or the work cancelled) is no failure: none is shown or counted.
            graph.syncStatus.value = SyncStatus.Idle
            throw e
        } catch (e: Exception) {
            val msg = e.message ?: e.javaClass.simpleName
            graph.syncStatus.value = SyncStatus.Failed(msg, System.currentTimeMillis())
            graph.cloud.mediaRunEnded(false)
            // The attempt count starts at 0, so an IOException is retried up to three times with
            // 30-second exponential backoff. Any other error fails at once.
            if (runAttemptCount < 3 && e is IOException) Result.retry() else Result.failure()
        }
    }

    private fun info(text: String, percent: Int): ForegroundInfo {
        val notification = NotificationCompat.Builder(applicationContext, FairApp.CHANNEL_FILES)
            .setSmallIcon(R.drawable.ic_stat_sync)
            .setContentTitle(t("ذخیرهٔ فایل‌ها"))
            .setContentText(text)
            .setOngoing(true)
            .setSilent(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setProgress(100, percent, percent <= 0)
            .build()
        // From Android Q the foreground service must declare its type, here data sync.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(NOTIFICATION_ID, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        private const val NAME = "sync"
        /**
         * A fixed ID makes every update replace the same notification.
         */
        private const val NOTIFICATION_ID = 42

        fun enqueue(context: Context, wifiOnly: Boolean) {
            val request = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(internetConstraints(wifiOnly))
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            // KEEP: a request while one is already pending or running joins it instead of stacking another.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(NAME, ExistingWorkPolicy.KEEP, request)
        }
    }
}
