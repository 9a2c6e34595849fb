/*
 * Turns meeting data into display text: summaryText lays out a digest and uses line for each
 * action item, while isMeeting picks out meeting booths by their event id.
 */
package ir.torvoro.fair.data

import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.data.db.ContactEntity
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.util.Dates

fun BoothEntity.isMeeting(): Boolean = eventId == Meetings.EVENT_ID

/** Display form of a contact: "name / latin (title)". */
fun ContactEntity.asPerson(): String {
    // Names are trimmed before distinct, so a Latin name equal to the name after trimming appears
    // once, e.g. "Sara" and "Sara " give "Sara".
    val joined = listOf(name, nameLatin).map { it.trim() }.filter { it.isNotBlank() }.distinct().joinToString(" / ")
    // With both names blank the trimmed title stands alone; otherwise a non-blank title follows
    // the names in parentheses.
    return if (title.isBlank()) joined else if (joined.isBlank()) title.trim() else "$joined (${title.trim()})"
}

/** One action on a single line: what is being done, by whom, and by when. */
fun MeetingAction.line(): String =
    listOfNotNull(
        what.trim(),
        who.trim().ifBlank { null }?.let { t("مسئول: %s", it) },
        `when`.trim().ifBlank { null }?.let { t("مهلت: %s", it) },
    ).joinToString(" — ")

/** The meeting digest as plain text. */
fun MeetingDigest.summaryText(meeting: BoothEntity, startedAt: Long): String {
    // The final trim drops the newline left by the last appendLine.
    return buildString {
        // The booth title wins; the digest title and then a translated default are fallbacks.
        appendLine(meeting.title.ifBlank { title }.ifBlank { t("جلسه") })
        appendLine(Dates.dayTime(startedAt))
        if (summary.isNotBlank()) {
            appendLine()
            appendLine(summary.trim())
        }
        if (decisions.isNotEmpty()) {
            appendLine()
            appendLine(t("تصمیم\u200cها"))
            decisions.forEach { appendLine("• $it") }
        }
        if (actions.isNotEmpty()) {
            appendLine()
            appendLine(t("اقدام\u200cها"))
            actions.forEach { appendLine("• ${it.line()}") }
        }
    }.trim()
}
