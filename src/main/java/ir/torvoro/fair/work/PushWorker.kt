/*
 * Turns one background sync pass into a WorkManager Result. doWork runs the push, pull and upload
 * in order, and sorts any exception into either a retry or a permanent failure. The companion
 * registers one-time and periodic unique requests, both gated by internetConstraints(), so
 * repeated calls don't stack copies.
 */
package ir.torvoro.fair.work

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import ir.torvoro.fair.FairApp
import ir.torvoro.fair.net.RelayException
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Runs the record push, then a best-effort cloud pull and a media upload.
 * Can be enqueued once or scheduled every 15 minutes.
 */
class PushWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        // The cast assumes the Application is FairApp, and it sits outside the try, so a failure
        // here is not turned into a Result.
        val graph = (applicationContext as FairApp).graph
        // runAttemptCount starts at 0, so retryable errors retry on counts 0 to 4 and fail for
        // good at count 5, six runs at most.
        return try {
            // The push runs first; if it throws, the pull and upload are skipped.
            graph.push.run()

            // The cloud pull is best-effort: its failures are ignored.
            // Media upload failures are handled like push failures.
            runCatching { graph.cloud.pullNow() }
            graph.cloud.uploadMedia()

            Result.success()
        } catch (e: RelayException) {
            // A config issue won't heal by retrying.
            if (!e.retryable || e.configIssue || runAttemptCount >= 5) Result.failure()
            else Result.retry()
        } catch (e: IOException) {
            // Plain network blip.
            if (runAttemptCount >= 5) Result.failure() else Result.retry()
        } catch (e: Exception) {
            // Anything else is not retried.
            Result.failure()
        }
    }

    companion object {
        private const val NAME = "push"
        private const val PERIODIC = "push-periodic"

        /**
         * KEEP drops this request while a "push" job is still pending or running, and retries back
         * off exponentially from 30 seconds.
         */
        fun enqueue(context: Context) {
            val req = OneTimeWorkRequestBuilder<PushWorker>()
                .setConstraints(internetConstraints())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance(context)
                .enqueueUniqueWork(NAME, ExistingWorkPolicy.KEEP, req)
        }

        /**
         * KEEP leaves an existing schedule untouched, so repeated calls don't reset the 15-minute
         * period, which is WorkManager's minimum interval.
         */
        fun schedule(context: Context) {
            val req = PeriodicWorkRequestBuilder<PushWorker>(15, TimeUnit.MINUTES)
                .setConstraints(internetConstraints())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 60, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(PERIODIC, ExistingPeriodicWorkPolicy.KEEP, req)
        }
    }
}
