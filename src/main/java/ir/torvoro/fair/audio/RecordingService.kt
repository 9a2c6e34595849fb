/*
 * Runs recording as a foreground service, typed as microphone use on API 30 and later, with one
 * ongoing notification. Callers use start to pack the dictation, note and meeting flags into an
 * Intent. onStartCommand reads them back, picks the notification wording, and builds a tap action
 * that reopens MainActivity, pointing at the meeting when one is given. It then promotes the
 * service. stop ends it through stopService.
 */
package ir.torvoro.fair.audio

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService

import ir.torvoro.fair.FairApp
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.R
import ir.torvoro.fair.i18n.t

/**
 * Foreground service that keeps microphone access while recording and shows an
 * ongoing notification. It is started when recording begins and stopped when it
 * ends.
 */
class RecordingService : LifecycleService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val meetingId = intent?.getStringExtra(EXTRA_MEETING)
        val openIntent = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .apply { if (meetingId != null) putExtra(MainActivity.EXTRA_OPEN, MainActivity.OPEN_MEETING + meetingId) }
        // Request code 0 with FLAG_UPDATE_CURRENT means every start reuses one PendingIntent and
        // overwrites its extras with the latest ones.
        val pi = PendingIntent.getActivity(
            this, 0, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val dictation = intent?.getBooleanExtra(EXTRA_DICTATION, false) == true
        val note = intent?.getBooleanExtra(EXTRA_NOTE, false) == true
        val builder = NotificationCompat.Builder(this, FairApp.CHANNEL_RECORDING)
            .setSmallIcon(R.drawable.ic_stat_mic)
        // Order sets precedence: dictation beats meeting, which beats note. For example,
        // start(dictation = true, meeting = "m1") shows the dictation text, yet a tap still opens
        // meeting m1.
        when {
            dictation -> builder
                .setContentTitle(t("دیکته"))
                .setContentText(t("در حال شنیدن… برای پایان دوباره بزنید"))
            meetingId != null -> builder
                .setContentTitle(t("ضبط جلسه"))
                .setContentText(t("در حال ضبط — برای رفتن به جلسه لمس کنید"))
            note -> builder
                .setContentTitle(t("یادداشت صوتی"))
                .setContentText(t("در حال ضبط — برای بازگشت لمس کنید"))
            else -> builder
                .setContentTitle(t("\u0645\u06a9\u0627\u0644\u0645\u0647\u0654 \u0628\u0627\u0632"))
                .setContentText(t("\u0636\u0628\u0637 \u0641\u0642\u0637 \u0628\u0627 \u062f\u06a9\u0645\u0647\u060c \u06cc\u0627 \u062f\u0631 \u062d\u0627\u0644\u062a \u062e\u0648\u062f\u06a9\u0627\u0631 \u0648\u0642\u062a\u06cc \u0635\u0641\u062d\u0647\u0654 \u0645\u06a9\u0627\u0644\u0645\u0647 \u0628\u0627\u0632 \u0627\u0633\u062a \u2014 \u0628\u0631\u0627\u06cc \u0628\u0627\u0632\u06af\u0634\u062a \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f"))
        }
        val notification = builder
            .setOngoing(true)
            .setContentIntent(pi)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .build()
        // The microphone type constant exists only from API 30; below that, no type is passed.
        val fgsType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        } else {
            0
        }
        // Reusing NOTIFICATION_ID means a repeated start replaces the existing notification
        // instead of adding a second one.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, fgsType)
        // If the process is killed, the service is not recreated; recording must be restarted
        // through start.
        return START_NOT_STICKY
    }

    companion object {
        private const val NOTIFICATION_ID = 41
        private const val EXTRA_MEETING = "meeting"
        private const val EXTRA_DICTATION = "dictation"
        private const val EXTRA_NOTE = "note"

        fun start(context: Context, dictation: Boolean = false, meeting: String? = null, note: Boolean = false) {
            val intent = Intent(context, RecordingService::class.java)
                .putExtra(EXTRA_DICTATION, dictation)
                .putExtra(EXTRA_NOTE, note)
            // A null meeting is left out, so onStartCommand reads null and skips the meeting
            // branch.
            if (meeting != null) intent.putExtra(EXTRA_MEETING, meeting)
            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, RecordingService::class.java))
        }
    }
}
