/*
 * Checks the meetings tab and a single meeting: recording under a foreground notification, a
 * failed digest that is retried, sharing, adding people, editing and deleting. A third test skips
 * the UI and checks how MeetingDigest merges several recordings and a conversation, and how
 * Minutes lays them out. The microphone is shadowed by TestMic. Before each test the microphone
 * permission is granted and FileProvider roots are forgotten. The UI tests drive the "ai" work
 * until an asset of the meeting is done, then read the result on screen.
 */
package ir.torvoro.fair.ui.meetings

import android.Manifest
import android.app.Notification
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.audio.RecordingService
import ir.torvoro.fair.audio.TestMic
import ir.torvoro.fair.audio.say
import ir.torvoro.fair.data.MeetingAction
import ir.torvoro.fair.data.MeetingDigest
import ir.torvoro.fair.data.Minutes
import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.ContactEntity
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.asPerson
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import ir.torvoro.fair.ui.gone
import ir.torvoro.fair.ui.scrollTo
import ir.torvoro.fair.ui.seen
import ir.torvoro.fair.ui.mainActivityRule
import ir.torvoro.fair.ui.tab
import ir.torvoro.fair.ui.tap
import ir.torvoro.fair.ui.driveWork
import ir.torvoro.fair.ui.until
import ir.torvoro.fair.ui.media.forgetFileProviderRoots
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J17 the meetings tab and J18 one meeting, with the rules their digest and minutes follow. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestMic::class])
class MeetingsTest {
    @get:Rule
    val rule = mainActivityRule()

    /**
     * The speech written into recordings; decided is its first sentence, which later appears
     * numbered among the decisions.
     */
    private val said = "علی رضایی: قرار شد دویست شیر صنعتی سفارش بدهیم. علی باید قرارداد را تا فردا بفرستد. نمونه‌ها کی می‌رسند؟"
    private val decided = "علی رضایی: قرار شد دویست شیر صنعتی سفارش بدهیم."

    private val app get() = rule.activity.application
    private fun waitFor(text: String) = rule.seen(text, substring = true)
    /**
     * Ends as soon as any asset of the meeting has finished its AI run, not all of them.
     */
    private fun waitForAi(meetingId: String) =
        rule.driveWork("ai") { runBlocking { graph.repo.assetsForBooth(meetingId) }.any { it.aiStatus == "done" } }

    private fun tap(text: String) = rule.tap(hasText(text))
    /**
     * Waits for the field, then clears it, so the text replaces what is already there instead of
     * extending it.
     */
    private fun type(field: SemanticsMatcher, text: String) {
        rule.until { rule.onAllNodes(field).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(field).performTextClearance()
        rule.onNode(field).performTextInput(text)
    }

    /** Material clears the label of an extended FAB from semantics, so the unlabelled button is it. */
    private val newMeetingButton = SemanticsMatcher("the «ضبط جلسهٔ جدید» button") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
            it.config.getOrNull(SemanticsProperties.Text) == null && it.config.getOrNull(SemanticsProperties.ContentDescription) == null
    }

    @Before
    fun microphoneAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        forgetFileProviderRoots()
    }

    @Test
    fun aNewMeetingIsRecordedUnderItsNotificationFollowedFromTheBannerAndFoundBySearch() {
        graph.signIn()
        rule.tab("جلسات")
        rule.tap(newMeetingButton)
        rule.seen("  پایان ضبط")
        // Holds the id of the meeting being recorded; it must be non-null once recording has
        // begun.
        val meetingId = graph.voiceNotes.recordingFor.value!!

        // The microphone runs in a foreground service whose notification leads back to this meeting.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == RecordingService::class.java.name }
        // The service is built from the intent the app actually sent, so its foreground
        // notification can be read; 0 is the flags and 1 the start id.
        val service = Robolectric.buildService(RecordingService::class.java, started).create().startCommand(0, 1).get()
        val note = shadowOf(service).lastForegroundNotification
        assertEquals("ضبط جلسه", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(note.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // Tapping the notification opens the app with an extra of the form meeting:<id>, leading
        // back to this meeting.
        assertEquals("meeting:$meetingId", shadowOf(note.contentIntent).savedIntent.getStringExtra(MainActivity.EXTRA_OPEN))
        // The recording is the meeting's only asset, and speech is written into its file for the
        // AI run.
        val recording = runBlocking { graph.repo.assetsForBooth(meetingId) }.single()
        graph.files.resolve(recording.path).say(said, seconds = 3.0)

        // Back on the list, the running recording's banner leads to it again.
        rule.tap(hasContentDescription("بازگشت"))
        rule.seen("● در حال ضبط")
        // The banner on the list leads back into the running recording, where it is then stopped.
        rule.tap(hasText("در حال ضبط جلسه ·", substring = true))
        tap("  پایان ضبط")
        waitForAi(meetingId)
        waitFor(decided)

        // Named from what was said, and found by it.
        rule.tap(hasContentDescription("بازگشت"))
        waitFor("علی رضایی: قرار شد دویست شیر")
        rule.tap(hasContentDescription("جستجو"))
        // A word absent from everything said, so the search shows its nothing-found message.
        type(hasSetTextAction(), "موز")
        waitFor("چیزی پیدا نشد")
        // This word occurs only in the second sentence of what was said, past the part of the
        // title checked above. Finding the meeting shows the search reaches beyond what the title
        // shows.
        type(hasSetTextAction(), "قرارداد")
        waitFor("علی رضایی: قرار شد دویست شیر")
    }

    @Test
    fun aMeetingIsDigestedOnRetrySharedGivenItsPeopleEditedAndDeleted() {
        graph.signIn()
        val meeting = runBlocking {
            val m = graph.repo.createMeeting()
            val (rec, file) = graph.repo.newAsset(m.eventId, m.id, "meeting", "audio/aac", "aac")
            file.say(said, seconds = 3.0)
            graph.repo.addAsset(rec.copy(finishedAt = System.currentTimeMillis(), durationMs = 2944, sizeBytes = file.length()))
            // Marked failed with a server error, so the meeting opens in its not-summarized state
            // with a retry offered.
            graph.repo.setAi(rec.id, "failed", error = "سرور پاسخ نداد")
            m
        }
        rule.tab("جلسات")
        tap("جلسهٔ بی‌نام")
        rule.seen("خلاصه نشد")
        rule.scrollTo(hasText("سرور پاسخ نداد"))
        // Narrowed to the retry button that sits beside this error text.
        rule.tap(hasText("دوباره") and hasAnySibling(hasText("سرور پاسخ نداد")))
        waitForAi(meeting.id)
        rule.scrollTo(hasText(decided))
        // The decided sentence also appears numbered, in the list of decisions.
        rule.scrollTo(hasText("1. $decided"))

        rule.scrollTo(hasText("صورت‌جلسه"))
        tap("صورت‌جلسه")
        rule.scrollTo(hasText("حاضران: علی رضایی"))
        rule.scrollTo(hasText("خلاصهٔ مذاکرات"))
        rule.scrollTo(hasText("متن کامل"))
        tap("متن کامل")
        rule.scrollTo(hasText(said))

        // Shared as text and audio (the PDF needs Android's native PDF writer, which Robolectric lacks).
        fun share(item: String): Intent {
            rule.tap(hasContentDescription("فرستادن"))
            tap(item)
            return shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        }
        val minutes = share("صورت‌جلسه (متن)").getStringExtra(Intent.EXTRA_TEXT)!!
        // The text minutes begin with their heading line, and the summary section holds the
        // decided sentence.
        assertTrue(minutes.startsWith("صورت‌جلسه\n"))
        assertTrue(minutes.contains("خلاصهٔ مذاکرات\n$decided\n"))
        val audio = share("فایل صدای جلسه")
        assertEquals("audio/aac", audio.type)
        assertTrue(audio.hasExtra(Intent.EXTRA_STREAM))

        // The name the recording heard becomes one of the people.
        rule.scrollTo(hasText("علی رضایی"))
        tap("علی رضایی")
        // Tapping the heard name adds a contact; the test waits for that write before reading the
        // name back.
        rule.until { runBlocking { graph.repo.contacts(meeting.id) }.isNotEmpty() }
        assertEquals("علی رضایی", runBlocking { graph.repo.contacts(meeting.id) }.single().name)

        rule.tap(hasContentDescription("بیشتر"))
        tap("ویرایش مشخصات")
        type(hasSetTextAction() and hasText("عنوان جلسه"), "خرید شیر")
        type(hasSetTextAction() and hasText("مکان (شهر، شرکت، کارخانه)"), "تبریز")
        tap("ذخیره")
        waitFor("خرید شیر")
        // The location field is stored as the booth's city.
        assertEquals("تبریز", runBlocking { graph.repo.booth(meeting.id) }!!.city)

        rule.tap(hasContentDescription("بیشتر"))
        tap("حذف جلسه")
        tap("حذف")
        // Back on the list, which no longer holds it.
        rule.gone("خرید شیر")
        // Deleting flags the meeting's booth row as deleted rather than removing it.
        rule.until { runBlocking { graph.repo.booth(meeting.id) }!!.deleted }
    }

    @Test
    fun theDigestMergesFinishedRecordingsAndTheMinutesMergeTheSamePerson() {
        val now = System.currentTimeMillis()
        // Builds assets on booth m of the meetings event, with capture, finish, creation and
        // update times all set to the same at value.
        fun asset(id: String, kind: String, at: Long, status: String, result: String, deleted: Boolean = false) = AssetEntity(
            id = id, eventId = "meetings", boothId = "m", kind = kind, mime = "audio/aac", path = "$id.aac",
            capturedAt = at, finishedAt = at, aiStatus = status, aiResult = result, deleted = deleted, createdAt = at, updatedAt = at,
        )
        // Has a blank title, a participant repeated with spaces, an action repeated with spaces
        // and a blank action, so trimming and deduplication are exercised.
        val first = """{"title":"","summary":"Prices agreed.","participants":["Ali"," Ali "],"decisions":["Order 200"],
            "action_items":[{"what":" Send the contract ","who":"Ali"},{"what":"Send the contract","who":"Ali"},{"what":"  "}],
            "transcript":"first meeting"}"""
        val second = """{"title":"Valve order","summary":"Samples next week.","participants":["Ali Rezaei"],"transcript":"second meeting"}"""
        val chat = """{"summary_fa":"گفتگو درباره نمونه.","follow_ups_fa":["نمونه بفرستید"]}"""
        // Turns are listed out of sequence, and t3 is still pending with an empty translation.
        val turns = listOf(
            TurnEntity("t2", "c", "m", 2, "them", 0, 0, "zh", "fa", null, "好的", "[fa] 好的", "done", createdAt = now, updatedAt = now),
            TurnEntity("t1", "c", "m", 1, "me", 0, 0, "fa", "zh", null, "سلام", "[zh] سلام", "done", createdAt = now, updatedAt = now),
            TurnEntity("t3", "c", "m", 3, "me", 0, 0, "fa", "zh", null, "هنوز", "", "pending", createdAt = now, updatedAt = now),
        )
        // The assets are given out of time order and include one failed and one deleted recording.
        val digest = MeetingDigest.of(
            listOf(
                asset("b", "meeting", now + 2, "done", second),
                asset("a", "meeting", now + 1, "done", first),
                asset("c", "conversation", now + 3, "done", chat),
                asset("x", "meeting", now, "failed", """{"summary":"lost"}"""),
                asset("y", "meeting", now, "done", """{"summary":"deleted"}""", deleted = true),
            ),
            turns,
        )
        // The first recording's title is blank, so the next one's title is used.
        assertEquals("Valve order", digest.title)
        // Summaries are joined by blank lines in capture order: a (now+1), b (now+2), then the
        // conversation c (now+3). The failed x and the deleted y add nothing.
        assertEquals("Prices agreed.\n\nSamples next week.\n\nگفتگو درباره نمونه.", digest.summary)
        // The repeated action collapses to one after trimming and the blank one is dropped. The
        // conversation's follow-up comes last, with no owner.
        assertEquals(listOf(MeetingAction("Send the contract", "Ali"), MeetingAction("نمونه بفرستید")), digest.actions)
        // Recording transcripts come first. Then come the turns in sequence order, each as the
        // original, an arrow and the translation. The pending t3 is left out.
        assertEquals("first meeting\n\nsecond meeting\n\nسلام  ⟵  [zh] سلام\n好的  ⟵  [fa] 好的", digest.transcript)
        // A digest holding only a transcript counts as empty.
        assertTrue(MeetingDigest(transcript = "only heard").isEmpty)

        val booth = BoothEntity("m", "meetings", city = " Tabriz ", notes = "Bring samples", visitedAt = now, createdAt = now, updatedAt = now)
        val people = listOf(ContactEntity("p", "m", name = "Ali", createdAt = now, updatedAt = now).asPerson(), "Sara")
        // At 59 000 ms, under a minute, no duration line is given.
        val short = Minutes.of(booth, digest, people, now, 59_000)
        // The attendee line is the last meta entry. The contact's short name merges with the
        // digest's fuller form of it, which leaves two people.
        assertEquals(listOf("Ali Rezaei", "Sara"), short.meta.last().second.split("، "))
        assertFalse(short.meta.any { it.first == "مدت" })
        // The booth's city is trimmed for the place line.
        assertEquals("Tabriz", short.meta.single { it.first == "مکان" }.second)
        assertEquals("Valve order", short.title)
        // At 60 000 ms the duration line appears, so one minute is where it starts.
        val text = Minutes.of(booth, digest, people, now, 60_000).asText()
        assertTrue(text.contains("مدت: "))
        assertTrue(text.contains("1. Order 200\n"))
        assertTrue(text.contains("1. Send the contract — مسئول: Ali\n2. نمونه بفرستید\n"))
        assertTrue(text.contains("یادداشت\nBring samples\n"))
        // The footer closes the text, after a blank line.
        assertTrue(text.endsWith("\n\n" + short.footer))

        // personFrom splits at the slash and the parenthesis into name, nameLatin and title, and
        // asPerson rebuilds the same string from them.
        val heard = ContactEntity("q", "m", createdAt = now, updatedAt = now).personFrom("Li Wei / 李伟 (Sales)")
        assertEquals(Triple("Li Wei", "李伟", "Sales"), Triple(heard.name, heard.nameLatin, heard.title))
        assertEquals("Li Wei / 李伟 (Sales)", heard.asPerson())
    }
}
