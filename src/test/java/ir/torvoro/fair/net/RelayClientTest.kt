/*
 * Exercises the relay client and the archive client against the servers that graph.signIn sets up.
 * Sign-in returns a token and an archive config. Failures surface as RelayException, and the tests
 * check its status, code, message, configIssue and retryable fields. A live turn sends a file
 * while a second thread is still writing it. S3Client puts, heads and uploads in parts using
 * signed requests, and the archive rejects a request signed with a wrong secret.
 */
package ir.torvoro.fair.net

import ir.torvoro.fair.Stand
import ir.torvoro.fair.TestKeyStore
import ir.torvoro.fair.data.settings.ServerConfig
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelayClientTest {
    @Test
    fun signInGivesATokenAndTheArchiveAndRefusesAWrongPassword() {
        val res = graph.signIn()
        assertTrue(res.token.isNotBlank())
        assertTrue(res.s3!!.isComplete)
        val e = assertThrows(RelayException::class.java) {
            // A wrong password throws RelayException carrying status 401 and the server's message.
            runBlocking { graph.relay.deviceLogin("visitor", "not-the-password", "robolectric") }
        }
        assertEquals(401, e.status)
        assertEquals("Wrong account or password", e.message)
    }

    @Test
    fun aDeadPrimaryFailsOverToTheFallback() = runBlocking {
        graph.signIn()
        // The primary is set to a loopback port that the test expects nothing to answer on, so
        // access() has to succeed through the fallback.
        graph.settings.update { it.copy(primary = ServerConfig("http://127.0.0.1:9"), fallback = ServerConfig(Stand.relay)) }
        assertTrue(graph.relay.access().known)
        // A wrong password from the fallback is not hidden by the dead primary.
        val e = assertThrows(RelayException::class.java) {
            runBlocking { graph.relay.deviceLogin("visitor", "wrong", "robolectric") }
        }
        assertEquals("Wrong account or password", e.message)
    }

    @Test
    fun creditRunOutIsAConfigIssueThatStops() = runBlocking {
        graph.signIn("broke")
        val e = assertThrows(RelayException::class.java) {
            // For the "broke" account, translate fails with no_credit, which is marked as a config
            // issue and as not retryable.
            runBlocking { graph.relay.translate("سلام", "fa", "zh", null) }
        }
        assertEquals("no_credit", e.code)
        assertTrue(e.configIssue)
        assertFalse(e.retryable)
    }

    @Test
    fun aLiveTurnIsSentWhileItsFileStillGrows() = runBlocking {
        graph.signIn()
        val file = File.createTempFile("turn", ".aac")
        val body = GrowingFileBody(file, "audio/aac".toMediaType())
        val words = "سلام، قیمت این دستگاه چند است؟".toByteArray()
        val writer = thread {
            // The writer appends 8 bytes every 60 ms, so the request starts before the file is
            // complete. finish then passes the final byte count.
            file.outputStream().use { out ->
                words.toList().chunked(8).forEach { out.write(it.toByteArray()); out.flush(); Thread.sleep(60) }
            }
            body.finish(words.size.toLong())
        }
        // turnLive runs on the test thread while the writer is still appending; the expected
        // translation is the text tagged [zh].
        val res = graph.relay.turnLive(body, file.name, "me", "fa", "zh", null, emptyList(), "fair")
        writer.join()
        assertEquals("سلام، قیمت این دستگاه چند است؟", res.transcript)
        assertEquals("[zh] سلام، قیمت این دستگاه چند است؟", res.translation)
        assertTrue(body.sent)
    }

    @Test
    fun theArchiveAcceptsSignedPutsHeadsAndMultipartUploads() = runBlocking {
        TestKeyStore.install()
        val cfg = graph.signIn().s3!!
        val s3 = S3Client(graph.http.client(), cfg)
        assertTrue(s3.bucketExists())
        s3.putBytes("${cfg.prefix}test/small.txt", "کم".toByteArray(), "text/plain")
        // Each of the two Persian letters takes 2 UTF-8 bytes, so head reports 2 × 2 = 4.
        assertEquals(4L, s3.head("${cfg.prefix}test/small.txt"))
        assertEquals(null, s3.head("${cfg.prefix}test/none.txt"))
        // The file is 17 MiB of bytes cycling through 0 to 250. onPart is called three times, and
        // the size of its second argument grows 1, 2, 3.
        val big = File.createTempFile("big", ".bin").apply { writeBytes(ByteArray(17 * 1024 * 1024) { (it % 251).toByte() }) }
        val parts = mutableListOf<Int>()
        s3.upload("${cfg.prefix}test/big.bin", big, "application/octet-stream", onPart = { _, p -> parts += p.size })
        assertEquals(listOf(1, 2, 3), parts)
        assertEquals(big.length(), s3.head("${cfg.prefix}test/big.bin"))
        // The stand-in checks signatures: a wrong secret is refused.
        val wrong = assertThrows(S3Exception::class.java) {
            // Using the same config with only the secret changed, the signed head request is
            // refused with 403.
            runBlocking { S3Client(graph.http.client(), cfg.copy(secretKey = "wrong")).head("${cfg.prefix}test/small.txt") }
        }
        assertEquals(403, wrong.status)
        assertNotNull(wrong.message)
    }
}
