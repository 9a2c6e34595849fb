package ir.torvoro.fair.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import ir.torvoro.fair.FairApp
import java.util.concurrent.TimeUnit

/**
 * Runs one [AiProcessor] pass (pending turns, receipts, asset jobs) and, while work is still out,
 * queues the next pass: after a few seconds when a job runs on the server, else after a minute.
 */
class AiWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val outcome = (applicationContext as FairApp).graph.ai.runOnce()
        if (outcome.pending) enqueue(applicationContext, if (outcome.waitingOnServer) 5L else 60L)
        return Result.success()
    }

    companion object {
        private const val NAME = "ai"

        /**
         * Appended to the unique chain, so a request made while a pass runs gets a pass of its
         * own after it, and anything queued meanwhile is picked up.
         */
        fun enqueue(context: Context) = enqueue(context, 0L)

        private fun enqueue(context: Context, delayS: Long) {
            val req = OneTimeWorkRequestBuilder<AiWorker>()
                .setConstraints(internetConstraints())
                .setInitialDelay(delayS, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, req)
        }
    }
}
