/*
 * Checks the repository and its DAOs against the shared graph's database. The tests cover booth
 * search across company, contact and booth number, and meeting listing. They check how an AI card
 * result merges into a booth and its contacts, that a status update keeps a stored AI result, and
 * soft deletion of words with change tracking. The last test checks that secrets are sealed at
 * rest. Every test runs in runBlocking and reads flows through first(), taking a single snapshot.
 */
package ir.torvoro.fair.data

import ir.torvoro.fair.TestKeyStore
import ir.torvoro.fair.graph
import java.io.File
import ir.torvoro.fair.data.settings.S3Config
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val db = graph.db
    private val repo = graph.repo

    @Test
    fun fairBoothWithContactsAndAssetsIsFoundBySearch() = runBlocking {
        val fair = repo.createEvent("Canton Fair", "Guangzhou", null, null)
        val booth = repo.createBooth(fair.id)
        repo.saveBooth(booth.copy(companyEn = "Acme Valves", boothNo = "5.2B21"))
        repo.saveContact(repo.newContact(booth.id).copy(name = "Li Wei", mobile = "+86 138 0000 1111"))
        val (photo, _) = repo.newAsset(fair.id, booth.id, "photo", "image/jpeg", "jpg")
        repo.addAsset(photo)

        // An empty query lists every booth of the fair, and mediaCount counts the one photo.
        val rows = repo.observeBoothRows(fair.id, "").first()
        assertEquals(listOf(booth.id), rows.map { it.booth.id })
        assertEquals(1, rows[0].mediaCount)
        // A lowercase contact name still finds the booth, so the match ignores case.
        assertEquals(listOf(booth.id), repo.observeBoothRows(fair.id, "li wei").first().map { it.booth.id })
        // Part of a booth number matches as well.
        assertEquals(listOf(booth.id), repo.observeBoothRows(fair.id, "5.2B").first().map { it.booth.id })
        assertTrue(repo.observeBoothRows(fair.id, "nothing like it").first().isEmpty())
        // A photo is finished when it is taken; a recording is not until it stops.
        assertTrue(photo.finishedAt > 0)
        // newAsset returns the entity together with its file; a meeting starts with finishedAt 0.
        assertEquals(0L, repo.newAsset(fair.id, booth.id, "meeting", "audio/aac", "aac").first.finishedAt)
    }

    @Test
    fun newMeetingIsListedAndFoundByTitle() = runBlocking {
        val m = repo.createMeeting()
        // A meeting is saved as a booth, with its title in companyFa.
        repo.saveBooth(m.copy(companyFa = "جلسه با تأمین‌کننده"))
        assertEquals(listOf(m.id), repo.observeMeetings("").first().map { it.booth.id })
        // A fragment of the Persian title is enough to find the meeting.
        assertEquals(listOf(m.id), repo.observeMeetings("تأمین").first().map { it.booth.id })
        // The reserved event that holds meetings is not one of the fairs.
        assertTrue(repo.observeEvents().first().none { it.id == "meetings" })
    }

    @Test
    fun cardResultFillsBlankBoothFieldsAndMergesContacts() = runBlocking {
        val fair = repo.createEvent("Fair", "", "", "")
        val booth = repo.createBooth(fair.id)
        // A field set by hand must survive the card result.
        repo.saveBooth(repo.booth(booth.id)!!.copy(companyEn = "Set by hand"))
        repo.saveContact(repo.newContact(booth.id).copy(name = "Li", mobile = "8613800001111"))
        val (card, _) = repo.newAsset(fair.id, booth.id, "card", "image/jpeg", "jpg")
        repo.addAsset(card)
        // Three people: one whose mobile matches the existing contact in another format, one new,
        // and one with a blank name that adds nobody, as the count of 2 below shows.
        val json = """{"company":{"name_en":"Acme","name_zh":"阿克米","booth":"5.2B21"},
            "people":[{"name":"Li Wei","mobile":"+86 138 0000 1111","email":"li@acme.cn"},
                      {"name":"Zhang San","wechat":"zhang_3"},{"name":""}]}"""
        repo.applyAiResult(card, json)

        val b = repo.booth(booth.id)!!
        assertEquals("Set by hand", b.companyEn)
        assertEquals("阿克米", b.companyZh)
        assertEquals("5.2B21", b.boothNo)
        val people = repo.contacts(booth.id).sortedBy { it.createdAt }
        assertEquals(2, people.size)
        // The same mobile in another form is the same person: blanks are filled, names kept.
        assertEquals("Li", people[0].name)
        // The card's email fills the blank email of the existing contact.
        assertEquals("li@acme.cn", people[0].email)
        assertEquals("Zhang San", people[1].name)
        // A contact added from the card records card as its source.
        assertEquals("card", people[1].source)
        // A dash for an unknown phone is no number: it matches no blank phone, so this is someone new.
        repo.applyAiResult(card, """{"people":[{"name":"Wang Wu","phone":"-"}]}""")
        // single() proves that exactly one contact holds the dash.
        assertEquals("Wang Wu", repo.contacts(booth.id).single { it.phone == "-" }.name)
    }

    @Test
    fun aiStatusUpdateKeepsTheStoredResult() = runBlocking {
        val (a, _) = repo.newAsset("daily", null, "photo", "image/jpeg", "jpg")
        repo.addAsset(a)
        repo.setAi(a.id, "done", result = """{"caption":"x"}""")
        // Queuing again changes only the status.
        repo.queueAi(a.id)
        val stored = repo.asset(a.id)!!
        assertEquals("queued", stored.aiStatus)
        assertEquals("""{"caption":"x"}""", stored.aiResult)
    }

    @Test
    fun wordsAreDeletedSoftlyAndReportedAsChanges() = runBlocking {
        db.words().upsert(ir.torvoro.fair.data.db.WordEntity("w1", "اکسل", "Excel", createdAt = 10))
        // The second upsert with the same id replaces the row.
        db.words().upsert(ir.torvoro.fair.data.db.WordEntity("w1", "اکسل", "Excel!", createdAt = 10, updatedAt = 20))
        assertEquals("Excel!", db.words().get("w1")!!.replacement)
        // Delete marks the row deleted at time 30 and keeps it.
        db.words().delete("w1", now = 30)
        assertTrue(db.words().get("w1")!!.deleted)
        // changedSince means strictly later: the deletion at 30 is after 20 but not after 30.
        assertEquals(listOf("w1"), db.words().changedSince(20).map { it.id })
        assertTrue(db.words().changedSince(30).isEmpty())
    }

    @Test
    fun secretsAreSealedAtRestAndReadBack() = runBlocking {
        // Installs the test key store before any secret is written.
        TestKeyStore.install()
        val settings = graph.settings
        settings.update { it.copy(token = "device-token-1", s3 = S3Config("http://127.0.0.1:4569", bucket = "fair", accessKey = "ak", secretKey = "s3-secret-2")) }
        val s = settings.current()
        assertEquals("device-token-1", s.token)
        assertEquals("s3-secret-2", s.s3.secretKey)
        assertTrue(s.s3.isComplete)
        // DataStore keeps one instance per process, in the files of the first test's app.
        val onDisk = File(System.getProperty("java.io.tmpdir")).walk().maxDepth(5)
            .filter { it.name == "settings.preferences_pb" }.maxBy { it.lastModified() }.readText(Charsets.ISO_8859_1)
        assertFalse(onDisk.contains("device-token-1"))
        assertFalse(onDisk.contains("s3-secret-2"))
        // Two calls return the same device id, so the id is kept once made.
        assertNotNull(settings.ensureDeviceId().takeIf { it == settings.ensureDeviceId() })
    }
}
