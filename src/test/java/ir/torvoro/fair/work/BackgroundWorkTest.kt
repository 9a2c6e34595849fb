/*
 * These Robolectric tests run the app's background parts against a signed-in graph. They cover
 * pushing changes and pulling them into a second AppGraph with separate storage, archiving a photo
 * and restoring lost files and rows, and AI processing of a queued card that is merged into its
 * booth. They also check preflight results and their notification, and an update check followed by
 * a download. Queued WorkManager jobs are run through drive, and results are checked through the
 * repository, notifications and updater state.
 */
package ir.torvoro.fair.work

import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.FairApp
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.data.db.SyncState
import ir.torvoro.fair.drive
import ir.torvoro.fair.graph
import ir.torvoro.fair.jpegWithText
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.camera.saveDocument
import ir.torvoro.fair.update.UpdateState
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {
    /** A second phone on the same account: its own database, files and preferences. */
    private class OtherDevice(base: Context) : ContextWrapper(base) {
        /**
         * Prefixing every storage name with "other_" keeps the second device's preferences and
         * database apart from the first's, even though both wrap the same application context.
         */
        override fun getSharedPreferences(name: String, mode: Int) = baseContext.getSharedPreferences("other_$name", mode)
        override fun getDatabasePath(name: String): File = baseContext.getDatabasePath("other_$name")
        /**
         * External files go into an "other" folder under the internal files directory, which is
         * created on demand.
         */
        override fun getExternalFilesDir(type: String?) = File(baseContext.filesDir, "other").apply { mkdirs() }
    }

    @Test
    fun aChangeOnOneDeviceIsPushedAndPulledIntoAnother() = runBlocking {
        graph.signIn()
        val fair = graph.repo.createEvent("Canton Fair", "Guangzhou", "2026-10-15", "2026-10-19")
        val booth = graph.repo.createBooth(fair.id)
        graph.repo.saveBooth(booth.copy(companyEn = "Acme Valves", notes = "نمونه بفرستند"))
        graph.repo.saveContact(graph.repo.newContact(booth.id).copy(name = "Li Wei"))
        // Pushing uploads the booth, contact and event so the second device can pull them.
        graph.push.run()

        // A new AppGraph over OtherDevice acts as a second phone with empty local storage.
        val other = AppGraph(OtherDevice(ApplicationProvider.getApplicationContext()))
        other.cloud.pullNow()
        assertEquals("نمونه بفرستند", other.repo.booth(booth.id)!!.notes)
        assertEquals(listOf("Li Wei"), other.repo.contacts(booth.id).map { it.name })
        assertEquals("Canton Fair", other.repo.event(fair.id)!!.name)
        // The pulled record is not pushed back as a change of the second device.
        assertEquals(0, other.push.run())
    }

    @Test
    fun aPhotoIsArchivedToS3AndRestoredWithTheRowsItLost() = runBlocking {
        graph.signIn()
        val fair = graph.repo.createEvent("Fair", "Tianjin", "2026-05-01", "")
        val booth = graph.repo.createBooth(fair.id)
        val (photo, file) = graph.repo.newAsset(fair.id, booth.id, "photo", "image/jpeg", "jpg")
        file.writeBytes(jpegWithText("booth photo"))
        graph.repo.addAsset(photo.copy(sizeBytes = file.length()))
        graph.repo.addPhrase("سلام", "你好")

        // A single sync run uploads the one photo, so exactly one upload and no media failures are
        // expected.
        val report = graph.sync.run { }
        assertEquals(1, report.uploaded)
        assertEquals(0, report.mediaFailed)
        val archived = graph.repo.asset(photo.id)!!
        assertEquals(SyncState.SYNCED, archived.syncState)
        // The remote key is checked against the "visitor/" prefix.
        assertTrue(archived.remoteKey!!.startsWith("visitor/"))
        // Pushing sends the phrase and asset rows to the server so restore has rows to bring back.
        graph.push.run()

        val bytes = file.readBytes()
        // Deleting the file and every phrase simulates a device that lost both media and rows.
        file.delete()
        graph.repo.observePhrases().first().forEach { graph.repo.deletePhrase(it.id) }
        val restored = graph.restore.run { }
        // The account's archive also holds what other tests' devices put there.
        assertTrue(restored.files >= 1)
        assertEquals(0, restored.missing)
        assertTrue(restored.rows >= 1)
        // The restored file must match the original bytes exactly.
        assertTrue(bytes.contentEquals(file.readBytes()))
        assertEquals(listOf("你好"), graph.repo.observePhrases().first().map { it.zh })
    }

    @Test
    fun aQueuedCardIsSubmittedPolledAndMergedIntoItsBooth() = runBlocking {
        graph.signIn()
        val work = WorkManager.getInstance(graph.context)
        val fair = graph.repo.createEvent("Fair", "", "", "")
        val booth = graph.repo.createBooth(fair.id)
        // The card image carries company, name, contact and booth lines, and the assertions below
        // expect the AI pass to extract them.
        val page = File(graph.context.cacheDir, "card.jpg").apply {
            writeBytes(jpegWithText("Acme Valves Co., Ltd.\nLi Wei\nSales Manager\nMobile: +86 138 0000 1111\nEmail: li@acme.cn\nBooth: 5.2B21"))
        }
        saveDocument(graph, booth.id, "card", listOf(page))
        // The queued AI work is driven before the assertions read the asset's status and the
        // merged booth and contact.
        work.drive("ai")

        val card = graph.repo.assetsForBooth(booth.id).single()
        assertEquals("done", card.aiStatus)
        val b = graph.repo.booth(booth.id)!!
        assertEquals("Acme Valves Co., Ltd.", b.companyEn)
        assertEquals("5.2B21", b.boothNo)
        val li = graph.repo.contacts(booth.id).single()
        assertEquals("Li Wei", li.name)
        assertEquals("li@acme.cn", li.email)
        assertEquals("card", li.source)
    }

    @Test
    fun preflightReportsEachCheckAndTheWorkerNotifies() = runBlocking {
        graph.signIn()
        val work = WorkManager.getInstance(graph.context)
        // Keying the checks by id lets each one be asserted by name; probeAi = true also asks for
        // the AI check to be run.
        val checks = graph.preflight.run(probeAi = true).associateBy { it.id }
        assertEquals(CheckState.OK, checks.getValue("server0").state)
        assertEquals(CheckState.OK, checks.getValue("s3").state)
        assertEquals(CheckState.FAIL, checks.getValue("perm").state)
        assertEquals(CheckState.WARN, checks.getValue("scanner").state)
        // A failed permission check must be among the results that Preflight.attention selects.
        assertTrue(Preflight.attention(checks.values.toList()).any { it.id == "perm" })

        PreflightWorker.enqueue(graph.context)
        work.drive("preflight")
        val nm = graph.context.getSystemService(NotificationManager::class.java)
        // Exactly one notification must be on the ready channel, and its content intent must open
        // the preflight screen through EXTRA_OPEN.
        val posted = shadowOf(nm).allNotifications.single { it.channelId == FairApp.CHANNEL_READY }
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity.OPEN_PREFLIGHT, open.getStringExtra(MainActivity.EXTRA_OPEN))
    }

    @Test
    fun theUpdateCheckFindsTheNewerReleaseAndDownloadsIt() = runBlocking {
        graph.signIn()
        graph.updater.check()
        // The cast fails the test unless the check moved the state to Available.
        val available = graph.updater.state.value as UpdateState.Available
        assertEquals("0.27.0", available.info.versionName)
        graph.updater.startDownload(available.info)
        // The download runs asynchronously, so the test waits up to 30 seconds for the state to
        // become Ready and then checks the file size.
        val ready = withTimeout(30_000) { graph.updater.state.first { it is UpdateState.Ready } } as UpdateState.Ready
        assertEquals(262144L, ready.file.length())

        // With that release installed, the same answer means up to date.
        shadowOf(graph.context.packageManager).getInternalMutablePackageInfo(graph.context.packageName).longVersionCode = 27
        graph.updater.check()
        assertEquals(UpdateState.UpToDate, graph.updater.state.value)
        assertNotNull(graph.updater.currentVersionName)
    }
}
