package ir.torvoro.fair

import android.os.Looper
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import ir.torvoro.fair.data.settings.ServerConfig
import ir.torvoro.fair.net.DeviceLogin
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

/** The stand-ins `stubs/run` starts; the app reaches them only through its own settings. */
object Stand {
    val relay: String = System.getenv("RELAY_URL") ?: "http://127.0.0.1:8790"
}

/** The graph FairApp built for this test. */
val graph: AppGraph get() = ApplicationProvider.getApplicationContext<FairApp>().graph

/**
 * Puts WorkManager's test driver in place (Robolectric does not run the manifest's start-up
 * provider that initializes WorkManager on a device) and points the app at the relay stand-in alone.
 */
fun AppGraph.useStandIns() {
    testWork()
    TestKeyStore.install()
    runBlocking { settings.update { it.copy(primary = ServerConfig(Stand.relay), fallback = ServerConfig("")) } }
}

/** With [useStandIns], signs in and stores what the sign-in screen stores. */
fun AppGraph.signIn(account: String = "visitor", password: String = "$account-pass"): DeviceLogin {
    useStandIns()
    return runBlocking {
        val res = relay.deviceLogin(account, password, "robolectric")
        settings.update { it.copy(token = res.token, s3 = res.s3 ?: it.s3, account = res.label) }
        res
    }
}

/** WorkManager's test driver in place of the real one; work then runs when its constraints are met. */
fun testWork(): WorkManager {
    val ctx = ApplicationProvider.getApplicationContext<FairApp>()
    WorkManagerTestInitHelper.initializeTestWorkManager(
        ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).setMinimumLoggingLevel(Log.DEBUG).build(),
    )
    return WorkManager.getInstance(ctx)
}

/**
 * Meets the constraints and delays of the unique work [name] while any of it waits, and waits for
 * what runs, until none is left or [seconds] pass.
 */
fun WorkManager.drive(name: String, seconds: Int = 60) {
    val driver = WorkManagerTestInitHelper.getTestDriver(ApplicationProvider.getApplicationContext())!!
    val until = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < until) {
        val open = getWorkInfosForUniqueWork(name).get().filter { !it.state.isFinished }
        if (open.isEmpty()) return
        open.filter { it.state == WorkInfo.State.ENQUEUED }.forEach {
            driver.setAllConstraintsMet(it.id)
            driver.setInitialDelayMet(it.id)
        }
        Thread.sleep(100)
    }
    error("work $name still open after $seconds s")
}

/** A real JPEG whose comment segment carries [text]: what the stand-in reads off a card or sign. */
fun jpegWithText(text: String, width: Int = 320, height: Int = 200): ByteArray {
    val out = java.io.ByteArrayOutputStream()
    javax.imageio.ImageIO.write(java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out)
    val jpeg = out.toByteArray()
    val com = text.toByteArray(Charsets.UTF_8)
    val len = com.size + 2
    return jpeg.copyOfRange(0, 2) + byteArrayOf(0xFF.toByte(), 0xFE.toByte(), (len shr 8).toByte(), len.toByte()) + com +
        jpeg.copyOfRange(2, jpeg.size)
}

/**
 * Settings outlive a test in this JVM (DataStore keeps one instance per process), so the app would
 * open signed in to whichever account the last test used and pull that account at once. This
 * opens it signed out; the test then signs in (graph.signIn) where it needs to.
 */
fun signedOutAtStart(): TestRule = object : ExternalResource() {
    override fun before() {
        TestKeyStore.install()
        runBlocking { graph.settings.update { it.copy(token = "") } }
    }

    override fun after() = settleSettings()
}

/**
 * Lets a settings change that still waits on the main thread finish before the test ends. Settings
 * outlive a test in this JVM, and the main thread's queue does not: a change left waiting there
 * would hold the settings for the next test.
 */
fun settleSettings() {
    val settled = CountDownLatch(1)
    thread { runBlocking { graph.settings.update { it } }; settled.countDown() }
    val end = System.currentTimeMillis() + 10_000
    while (!settled.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
}
