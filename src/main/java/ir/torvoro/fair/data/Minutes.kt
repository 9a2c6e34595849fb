/*
 * Builds formal meeting minutes from a booth record, a meeting digest and a list of people, and
 * renders them as plain text. The companion factory merges attendee names, collects optional
 * metadata pairs and drops empty sections. asText then prints the heading, title, metadata and
 * each section in list order, and ends with the footer.
 */
package ir.torvoro.fair.data

import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.util.Dates

/**
 * صورت‌جلسهٔ رسمی یک جلسه، ساخته از خلاصهٔ جلسه و اطلاعات غرفه.
 */
data class Minutes(
    val heading: String,
    val title: String,
    val meta: List<Pair<String, String>>,
    val sections: List<Section>,
    val footer: String
) {
    /**
     * A section may carry body text, items or both; the factory keeps only sections with non-blank
     * text or at least one item.
     */
    data class Section(
        val title: String,
        val text: String = "",
        val items: List<String> = emptyList(),
        /** فهرست شماره‌دار (تصمیم‌ها/اقدام‌ها) هنگام متن ساده. */
        val numbered: Boolean = false
    )

    /** متن سادهٔ صورت‌جلسه. */
    fun asText(): String = buildString {
        appendLine(heading)
        appendLine(title)
        /**
         * The blank line before metadata is written only when there is metadata to separate.
         */
        if (meta.isNotEmpty()) appendLine()
        meta.forEach { (k, v) -> appendLine("$k: $v") }
        sections.forEach { s ->
            appendLine()
            appendLine(s.title)
            if (s.text.isNotBlank()) appendLine(s.text.trim())
            // Numbering restarts in each section, so three decisions print "1. ", "2. " and "3. ",
            // while non-numbered items get a bullet.
            s.items.forEachIndexed { i, x ->
                val mark = if (s.numbered) "${i + 1}. " else "• "
                appendLine("$mark$x")
            }
        }
        appendLine()
        /**
         * The footer has no trailing newline.
         */
        append(footer)
    }

    companion object {
        fun of(
            meeting: BoothEntity,
            digest: MeetingDigest,
            people: List<String>,
            startedAt: Long,
            durationMs: Long
        ): Minutes {
            // «حاضران» از فهرست افراد و شرکت‌کنندگان خلاصه جمع می‌شوند.
            // دو نام هم‌هویت («الف» و «الف آقای مدیر») یکی می‌شوند و نام
            // بلندتر می‌ماند.
            val attendees = (people + digest.participants)
                .map { it.trim() }.filter { it.isNotBlank() }
                .fold(listOf<String>()) { acc, name ->
                    when {
                        // A name that matches an entry replaces every matching entry only when it
                        // is longer. With ["X"] and then "X Y", "X" becomes "X Y". An exact
                        // duplicate is dropped. Otherwise the name is appended, so first-seen
                        // order is kept.
                        acc.any { it.sameIdentity(name) } ->
                            acc.map { existing ->
                                if (existing.sameIdentity(name) && name.length > existing.length) name
                                else existing
                            }
                        else -> acc + name
                    }
                }
            // The date is always present; null pairs are dropped. A 59,999 ms duration gives no
            // duration row, while 60,000 ms gives one.
            val meta = listOfNotNull(
                t("تاریخ") to Dates.dayTime(startedAt),
                // مدت زیر یک دقیقه نمایش داده نمی‌شود.
                durationMs.takeIf { it >= 60_000 }?.let { t("مدت") to Dates.span(it) },
                meeting.city.trim().takeIf { it.isNotBlank() }
                    ?.let { t("مکان") to it },
                attendees.takeIf { it.isNotEmpty() }
                    ?.let { t("حاضران") to it.joinToString("، ") }
            )
            // Sections keep this fixed order, and the filter removes any left empty.
            val sections = listOf(
                Section(t("خلاصهٔ مذاکرات"), text = digest.summary),
                Section(t("نکات مهم"), items = digest.keyPoints),
                Section(t("تصمیم‌ها"), items = digest.decisions, numbered = true),
                Section(t("اقدام‌ها"), items = digest.actions.map { it.line() }, numbered = true),
                Section(t("موارد باز"), items = digest.openQuestions),
                Section(t("محصولات و قیمت‌ها"), items = digest.products),
                Section(t("شرایط تجاری"), items = digest.terms),
                Section(t("یادداشت"), text = meeting.notes)
            ).filter { it.text.isNotBlank() || it.items.isNotEmpty() }

            return Minutes(
                heading = t("صورت‌جلسه"),
                title = meeting.title.ifBlank { digest.title }.ifBlank { t("جلسه") },
                meta = meta,
                sections = sections,
                footer = t("تهیه‌شده با سفرنگار")
            )
        }

        /**
         * این دو نام یک نفرند یا نه: برابرند، یا یکی با دیگری و یک فاصله شروع می‌شود.
         */
        private fun String.sameIdentity(other: String): Boolean =
            this == other || startsWith("$other ") || other.startsWith("$this ")
    }
}
