/*
 * Runs the handoff import once, on a signed-in graph that already holds a tone, a typing app and a
 * word, then checks what came in and what was kept. Handoff words, snippets, typing app categories
 * and tones are added, but a term, category or tone this phone already had keeps its local value.
 * Meetings arrive as booths of the meetings event with their summaries, one of them with a
 * non-empty audio file, and a second runIfNew reports false.
 */
package ir.torvoro.fair.dictation

import ir.torvoro.fair.data.db.TypingAppEntity
import ir.torvoro.fair.data.db.WordEntity
import ir.torvoro.fair.graph
import ir.torvoro.fair.signIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NevisaImportTest {
    @Test
    fun aPullImportsTheAccountsHandoffWithoutOverwritingWhatThisPhoneHas() = runBlocking {
        graph.signIn()
        val now = System.currentTimeMillis()
        // What this phone already has wins over the handoff.
        graph.settings.update { it.withTone(Category.EMAIL, Tone.VERY_CASUAL) }
        graph.db.typingApps().upsert(TypingAppEntity("com.google.android.gm", "Gmail", "work", now, now))
        graph.db.words().upsert(WordEntity("local-canton", "Canton Fair", "", now))

        // What CloudSync starts after each pull (a pull here would also bring what other tests pushed).
        assertTrue(graph.nevisaImport.runIfNew())
        // The state text is the failure message, so a failed import shows its reason.
        assertTrue(graph.nevisaImport.state.value.toString(), graph.nevisaImport.state.value is ImportState.Done)

        val words = graph.db.words().all().filter { !it.deleted }
        assertEquals("Safarnegar", words.single { it.term == "safarnegar" }.replacement)
        // Only the local row remains for that term, matched ignoring case.
        assertEquals(listOf("local-canton"), words.filter { it.term.equals("canton fair", ignoreCase = true) }.map { it.id })
        val snippets = graph.db.snippets().all().associate { it.cue to it.text }
        assertEquals("visitor@example.com", snippets["my email"])
        assertEquals("تهران، خیابان ولیعصر، پلاک ۱۲", snippets["آدرس دفتر"])
        assertEquals("chat", graph.db.typingApps().get("org.telegram.messenger")?.category)
        assertEquals("work", graph.db.typingApps().get("com.google.android.gm")?.category)
        val settings = graph.settings.current()
        assertEquals(Tone.VERY_CASUAL, settings.tone(Category.EMAIL))
        assertTrue(settings.tones.containsKey("chat"))

        // Meetings come in with their digest; a short one brings its audio along.
        val meetings = graph.db.booths().forEvent("meetings")
        val call = meetings.single { it.companyFa == "Supplier call" }
        assertEquals("We went over the LED driver prices.", call.aiSummaryFa)
        val audio = graph.repo.assetsForBooth(call.id).single { it.kind == "meeting" }
        // The audio file is on disk and not empty.
        assertTrue(graph.repo.files.resolve(audio.path).length() > 0)
        assertTrue(meetings.any { it.aiSummaryFa == "قیمت نهایی را هفته بعد می\u200cفرستند." })

        // The same handoff is not imported twice.
        assertFalse(graph.nevisaImport.runIfNew())
    }
}
