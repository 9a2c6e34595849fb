/*
 * Builds every engine of the app once, in one object, and starts its background recovery and
 * scheduling. Each property is built from the ones declared above it, so the declaration order is
 * also the build order. Moving a property above something it depends on would hand it a null
 * reference. All engines that take a coroutine scope share the single `scope`, so their work
 * outlives any screen. `start()` is meant to be called once after construction; it runs recovery
 * and work scheduling in one background coroutine.
 */
package ir.torvoro.fair

import android.content.Context
import android.util.Log

import ir.torvoro.fair.audio.ConversationController
import ir.torvoro.fair.audio.Speaker
import ir.torvoro.fair.audio.VoiceNoteController
import ir.torvoro.fair.audio.VoiceOut
import ir.torvoro.fair.data.FileStore
import ir.torvoro.fair.data.Repository
import ir.torvoro.fair.data.db.FairDatabase
import ir.torvoro.fair.data.settings.SettingsStore
import ir.torvoro.fair.dictation.Dictation
import ir.torvoro.fair.dictation.NevisaImport
import ir.torvoro.fair.expense.ExpenseLog
import ir.torvoro.fair.net.HttpProvider
import ir.torvoro.fair.net.RelayClient
import ir.torvoro.fair.sign.SignReader
import ir.torvoro.fair.update.Updater
import ir.torvoro.fair.work.AiProcessor
import ir.torvoro.fair.work.AiWorker
import ir.torvoro.fair.work.CloudSync
import ir.torvoro.fair.work.Preflight
import ir.torvoro.fair.work.PreflightWorker
import ir.torvoro.fair.work.PushWorker
import ir.torvoro.fair.work.RecordPush
import ir.torvoro.fair.work.RestoreEngine
import ir.torvoro.fair.work.SyncEngine
import ir.torvoro.fair.work.SyncStatus

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The shared core: one place where the engines are wired together. Owned by
 * FairApp.
 */
class AppGraph(val context: Context) {
    /**
     * Exceptions from coroutines launched on `scope` end up here. They are logged under the
     * "AppGraph" tag instead of reaching the default handler.
     */
    private val crashGuard = CoroutineExceptionHandler { _, e -> Log.e("AppGraph", "background task failed", e) }
    /**
     * `SupervisorJob` keeps one failing child from cancelling its siblings or the scope itself.
     * `Dispatchers.Default` keeps this work off the main thread.
     */
    val scope   = CoroutineScope(SupervisorJob() + Dispatchers.Default + crashGuard)
    val db      = FairDatabase.open(context)
    val files = FileStore(context)
    val repo    = Repository(db, files)

    val settings = SettingsStore(context)
    val http     = HttpProvider(settings)
    val relay    = RelayClient(settings, http)
    val speaker  = Speaker(context)
    val voice    = VoiceOut(speaker, relay, files)
    val conversations     = ConversationController(context, repo, settings, relay, voice, scope)
    val voiceNotes    = VoiceNoteController(context, repo, scope)
    val signs         = SignReader(repo, relay, settings, voice, scope)
    val expenses: ExpenseLog      = ExpenseLog(context, repo, relay, settings, conversations, voiceNotes, scope)
    val push          = RecordPush(context, db, settings, relay)
    val nevisaImport  = NevisaImport(context, db, repo, settings, relay, http)
    val cloud: CloudSync      = CloudSync(context, db, files, settings, relay, push, nevisaImport, scope)
    val ai            = AiProcessor(repo, relay, settings, conversations, expenses, cloud)
    val dictation     = Dictation(context, settings, db, relay, scope)

    val sync    = SyncEngine(context, db, repo, settings, http, push)

    val restore = RestoreEngine(context, db, files, relay, http)

    /**
     * This holds the shared sync state and starts as `Idle`. Any holder of the graph can read or
     * set it.
     */
    val syncStatus = MutableStateFlow<SyncStatus>(SyncStatus.Idle)
    val updater = Updater(context, http)

    /**
     * This receives the whole graph and is declared after every other property. Because Kotlin
     * runs initializers top to bottom, all of them are already set when it is built.
     */
    val preflight = Preflight(this)

    /** Attach to whatever the previous process left open, then schedule all maintenance. */
    fun start() {
        // `start()` returns at once while the steps below run in order. If one of them throws, the
        // rest are skipped and `crashGuard` logs the failure.
        scope.launch {
            settings.ensureDeviceId()
            repo.assignMissingCodes()
            // Skips recovery while a recording is live, so the active recording is never finalized
            // under it. Conversations are built from their turns; meetings and voice notes are
            // closed from their files.
            if (!conversations.isRecording) {
                // Recordings of kind "conversation" are finalized by the conversation controller.
                // Any other kind is closed by the voice-note controller.
                db.assets().unfinishedRecordings().forEach { if (it.kind == "conversation") conversations.finalize(it) else voiceNotes.close(it) }
            }
            AiWorker.enqueue(context)
            cloud.start()
            PushWorker.enqueue(context)
            PushWorker.schedule(context)
            PreflightWorker.schedule(context)
            PreflightWorker.enqueueIfStale(context)
            updater.check()
        }
    }
}
