/*
 * Runs the microphone path end to end under Robolectric, with TestMic as the MediaRecorder shadow
 * that creates the output file and lets the test append ADTS frames to it. The first test starts
 * voice notes through graph.voiceNotes and reads the foreground notification from the service
 * start the app queued. It then writes spoken audio into the asset's file, stops, and checks the
 * duration, the AI status and the transcript. The second test builds another AppGraph over
 * NextStart storage, leaves recordings unfinished as turn files or as a raw meeting file, calls
 * start() and waits for every asset to get a finish time. Expected durations follow from adtsClip:
 * each frame is 1024 samples at 16 kHz, which is 64 ms, so the frame count times 64 gives the
 * milliseconds.
 */
package ir.torvoro.fair.audio

import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.ContextWrapper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.data.Meetings
import ir.torvoro.fair.data.RecordingResult
import ir.torvoro.fair.data.VoiceNoteResult
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.parseAi
import ir.torvoro.fair.drive
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J33: the microphone service, voice notes, and recordings a dead process left open. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestMic::class])
class RecordingServiceTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** The next start of the recording service, as the system would run it. */
    private fun startedService(): RecordingService {
        // Takes started-service intents until one targets RecordingService; when the queue runs
        // dry nextStartedService gives null, which ends the sequence, so first() throws if no such
        // start was queued.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == RecordingService::class.java.name }
        // Runs the service as the system would, onCreate then onStartCommand with flags 0 and
        // start id 1, so that its foreground notification exists to be read.
        return Robolectric.buildService(RecordingService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun aVoiceNoteRecordsUnderTheMicrophoneNotificationAndOnlyASpokenOneIsTranscribed() = runBlocking {
        graph.signIn()
        val work = WorkManager.getInstance(graph.context)
        val booth = graph.repo.createBooth(graph.repo.createEvent("Canton Fair", "Guangzhou", "", "").id)
        val words = "Remind me to send the price list to Acme tomorrow."

        // A double tap starts one recording: the second start waits for the first and is ignored.
        listOf(launch { graph.voiceNotes.start(booth.id) }, launch { graph.voiceNotes.start(booth.id) }).joinAll()
        assertEquals(booth.id, graph.voiceNotes.recordingFor.value)
        val note = shadowOf(startedService()).lastForegroundNotification
        assertEquals("یادداشت صوتی", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The notification must be ongoing, so the flag bit is tested directly.
        assertTrue(note.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertFalse(shadowOf(note.contentIntent).savedIntent.hasExtra(MainActivity.EXTRA_OPEN))
        // Starting created exactly one asset for the booth; single() fails on zero or on more than
        // one.
        val asset = graph.repo.assetsForBooth(booth.id).single()
        // 2.0 seconds rounds to 31 frames of 64 ms, which is the 1984 ms checked below; the words
        // ride in the first frame.
        graph.files.resolve(asset.path).say(words, seconds = 2.0)
        graph.voiceNotes.stop()
        assertNull(graph.voiceNotes.recordingFor.value)
        assertEquals(RecordingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val saved = graph.repo.asset(asset.id)!!
        // Stopping leaves the note queued, with its duration counted from the frames in the file.
        assertEquals("queued", saved.aiStatus)
        assertEquals(1984L, saved.durationMs)
        work.drive("ai")
        // The transcript equals the words because adtsClip stored them as UTF-8 in frame 0.
        assertEquals(words, parseAi<VoiceNoteResult>(graph.repo.asset(asset.id)!!.aiResult)!!.transcript)

        // Under a second holds no word: the note is dropped, not sent.
        graph.voiceNotes.start(booth.id)
        val short = graph.repo.assetsForBooth(booth.id).single { it.id != asset.id }
        // 0.5 seconds rounds to 8 frames, 512 ms, under the one-second floor that gets the note
        // dropped.
        graph.files.resolve(short.path).say("too short to be words", seconds = 0.5)
        graph.voiceNotes.stop()
        graph.repo.asset(short.id)!!.let {
            assertTrue(it.deleted)
            assertEquals("none", it.aiStatus)
        }
    }

    /**
     * Storage of its own (database, files, preferences) for the graph a process start builds, so the
     * start FairApp already ran for this test cannot reach what the test leaves open.
     */
    private class NextStart(base: Context) : ContextWrapper(base) {
        /**
         * Each override renames or redirects the storage, so the second graph's preferences,
         * database and external files never collide with those of the graph the process already
         * built.
         */
        override fun getSharedPreferences(name: String, mode: Int) = baseContext.getSharedPreferences("next_$name", mode)
        override fun getDatabasePath(name: String): File = baseContext.getDatabasePath("next_$name")
        override fun getExternalFilesDir(type: String?) = File(baseContext.filesDir, "next").apply { mkdirs() }
    }

    @Test
    fun recordingsLeftOpenAreClosedWhenTheAppStarts() = runBlocking {
        graph.signIn()
        // A second graph over NextStart storage plays the next process start; none of its start
        // work runs until next.start().
        val next = AppGraph(NextStart(app))
        // With autoProcess on, the closed booth recording is expected to be queued, while the
        // daily one stays at none.
        next.settings.update { it.copy(autoProcess = true) }
        val fair = next.repo.createEvent("Canton Fair", "Guangzhou", "", "")
        val booth = next.repo.createBooth(fair.id)
        val clips = mutableMapOf<String, List<File>>()
        // Makes an asset that never finished: one turn file per phrase, each a one-second clip of
        // 16 frames (1024 ms), saved as a done turn numbered from 1 with start i*1000 and end
        // i*1000+900; the files go into clips in order.
        suspend fun leftOpen(eventId: String, boothId: String?, vararg said: String): AssetEntity {
            val (a, _) = next.repo.newAsset(eventId, boothId, "conversation", "audio/aac", "aac")
            next.repo.addAsset(a)
            clips[a.id] = said.mapIndexed { i, words ->
                val f = next.files.turnFile(a.id, "${a.id}-$i").apply { say(words) }
                val now = System.currentTimeMillis()
                next.repo.saveTurn(TurnEntity("${a.id}-$i", a.id, boothId, i + 1, "me", i * 1000L, i * 1000L + 900, "fa", "zh",
                    next.files.relative(f), words, "[zh] $words", "done", createdAt = now, updatedAt = now))
                f
            }
            return a
        }
        // Two turns give 2 × 1024 = 2048 ms once joined.
        val atBooth = leftOpen(fair.id, booth.id, "قیمت برای هزار عدد چقدر است؟", "نمونه را کی می‌فرستید؟")
        val daily = leftOpen("daily", null, "ایستگاه مترو کجاست؟")
        // No turns at all, so closing deletes this asset.
        val empty = leftOpen(fair.id, booth.id)
        // A stray file in the same turn folder, which start must remove.
        val listening = next.files.turnFile(atBooth.id, "listen-left").apply { say("a listening file left behind") }
        val words = "We agreed on the price. Send the contract by Friday."
        // A meeting writes straight to its own asset file rather than in turns; 2.0 seconds is 31
        // frames, 1984 ms.
        val (meeting, audio) = next.repo.newAsset(Meetings.EVENT_ID, next.repo.createMeeting().id, "meeting", "audio/aac", "aac")
        next.repo.addAsset(meeting)
        audio.say(words, seconds = 2.0)

        next.start() // what FairApp does when its process starts
        // Polls every 50 ms, for up to 10 seconds, until all four assets carry a nonzero
        // finishedAt.
        withTimeout(10_000) {
            while (listOf(atBooth, daily, empty, meeting).any { next.repo.asset(it.id)!!.finishedAt == 0L }) delay(50)
        }

        val booths = next.repo.asset(atBooth.id)!!
        val recording = next.files.resolve(booths.path)
        // The closed recording is exactly the turn clips joined in order, byte for byte.
        assertTrue(clips.getValue(atBooth.id).map { it.readBytes() }.reduce(ByteArray::plus).contentEquals(recording.readBytes()))
        assertEquals(recording.length(), booths.sizeBytes)
        assertEquals(2048L, booths.durationMs)
        assertEquals("queued", booths.aiStatus)
        assertFalse(listening.exists())
        next.repo.asset(daily.id)!!.let {
            assertEquals(1024L, it.durationMs)
            assertEquals("none", it.aiStatus)
        }
        assertTrue(next.repo.asset(empty.id)!!.deleted)

        // A meeting is closed from its file, then processed into its transcript.
        next.repo.asset(meeting.id)!!.let {
            assertEquals(1984L, it.durationMs)
            assertEquals(audio.length(), it.sizeBytes)
            assertEquals("queued", it.aiStatus)
        }
        // Runs the AI worker by hand every 100 ms, for up to 30 seconds, until the meeting's
        // status is done.
        withTimeout(30_000) { while (next.repo.asset(meeting.id)!!.aiStatus != "done") { next.ai.runOnce(); delay(100) } }
        assertEquals(words, parseAi<RecordingResult>(next.repo.asset(meeting.id)!!.aiResult)!!.transcript)
    }
}
