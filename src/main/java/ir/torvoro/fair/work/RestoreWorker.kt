/*
 * Runs a restore from the app graph as background work under a foreground notification. doWork
 * passes run a progress callback that redraws the notification through info. It then writes a
 * Finished or Failed state with a timestamp to the restore's status. enqueue schedules it as
 * unique work with exponential backoff.
 */
package ir.torvoro.fair.work

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import ir.torvoro.fair.FairApp
import ir.torvoro.fair.R
import ir.torvoro.fair.i18n.t
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Restores data from the archive, showing its progress in a foreground
 * notification. */
class RestoreWorker(ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {

    override suspend fun getForegroundInfo(): ForegroundInfo =
        info(t("در حال آماده‌سازی…"), 0, 0)

    override suspend fun doWork(): Result {
        val graph = (applicationContext as FairApp).graph
        // If going foreground fails, the error is ignored so the restore still runs.
        runCatching { setForeground(info(t("در حال آماده‌سازی…"), 0, 0)) }
        return try {
            val rep = graph.restore.run { p ->
                // Reporting progress must never abort the restore.
                runCatching {
                    // With a total, the text reads done over total: 3 of 10 gives "3/10".
                    // Otherwise the phase is shown.
                    setForeground(
                        info(
                            if (p.total > 0) "${p.done}/${p.total}" else p.phase,
                            p.done, p.total
                        )
                    )
                }
            }
            graph.restore.status.value = RestoreStatus.Finished(rep, System.currentTimeMillis())
            Result.success()
        } catch (e: Exception) {
            // A null exception message falls back to the exception's class name.
            graph.restore.status.value =
                RestoreStatus.Failed(e.message ?: e.javaClass.simpleName, System.currentTimeMillis())
            // runAttemptCount starts at 0, so an IOException is retried on runs 0 and 1 and fails
            // on run 2, giving at most three runs. Any other exception fails at once.
            if (runAttemptCount >= 2 || e !is IOException) Result.failure() else Result.retry()
        }
    }

    /**
     * A total of 0 makes the progress bar indeterminate, as in the preparing calls that pass 0 and
     * 0.
     */
    private fun info(text: String, done: Int, total: Int): ForegroundInfo {
        val notification = NotificationCompat.Builder(applicationContext, FairApp.CHANNEL_FILES)
            .setSmallIcon(R.drawable.ic_stat_sync)
            .setContentTitle(t("بازیابی از آرشیو"))
            .setContentText(text)
            .setProgress(total, done, total == 0)
            .setOngoing(true).build()
        return if (Build.VERSION.SDK_INT >= 29)
            ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        else
            ForegroundInfo(NOTIFICATION_ID, notification)
    }

    companion object {
        /**
         * A fixed id means each update replaces the same notification.
         */
        private const val NOTIFICATION_ID = 43
        private const val NAME = "restore"

        fun enqueue(ctx: Context) {
            val req = OneTimeWorkRequest.Builder(RestoreWorker::class.java)
                .setConstraints(internetConstraints())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            // One restore at a time; enqueueing while one runs is a no-op.
            WorkManager.getInstance(ctx)
                .enqueueUniqueWork(NAME, ExistingWorkPolicy.KEEP, req)
        }
    }
}
