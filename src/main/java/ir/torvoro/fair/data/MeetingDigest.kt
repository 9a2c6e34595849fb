/*
 * Builds one digest for an event from asset rows. It keeps only non-deleted rows whose aiStatus is
 * "done", ordered by capturedAt, and decodes each row's stored JSON as a meeting or conversation
 * result. Rows whose JSON is missing or fails to decode are silently skipped. Finished turns are
 * joined into a transcript for each conversation. Every field then merges meeting data ahead of
 * conversation data, trimmed, with blanks and duplicates removed.
 */
package ir.torvoro.fair.data

import ir.torvoro.fair.data.db.AssetEntity
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.i18n.t
import kotlinx.serialization.decodeFromString

/**
 * One cumulative view over a whole event: every meeting's analysis plus the turns of every conversation.
 * It is derived, built fresh from the asset rows each time.
 */
data class MeetingDigest(
    /** The first non-blank title among the meetings. */
    val title: String = "",
    val participants: List<String> = emptyList(),
    val summary: String = "",
    val keyPoints: List<String> = emptyList(),
    val decisions: List<String> = emptyList(),
    val actions: List<MeetingAction> = emptyList(),
    val openQuestions: List<String> = emptyList(),
    val topics: List<String> = emptyList(),
    val products: List<String> = emptyList(),
    val terms: List<String> = emptyList(),
    val transcript: String = "",
) {
    /**
     * Title, participants, topics, products, terms and transcript are ignored here, so a digest
     * holding only a transcript still counts as empty.
     */
    val isEmpty: Boolean
        get() = summary.isBlank() && keyPoints.isEmpty() && decisions.isEmpty() &&
            actions.isEmpty() && openQuestions.isEmpty()

    companion object {
        // The result depends only on the two lists passed in; turns whose assetId matches no
        // decoded conversation are never used.
        fun of(
            assets: List<AssetEntity>,
            turns: List<TurnEntity> = emptyList(),
        ): MeetingDigest {
            // Only fully-analysed assets describe something: a pending/failed one has no digest yet.
            val done = assets.filter { !it.deleted && it.aiStatus == "done" }.sortedBy { it.capturedAt }

            // A row with a "meeting" kind but unparseable JSON is dropped rather than failing the
            // whole digest.
            val meetings: List<RecordingResult> = done.filter { it.kind == "meeting" }
                .mapNotNull { asset ->
                    asset.aiResult?.let { json ->
                        runCatching { AiJson.decodeFromString<RecordingResult>(json) }.getOrNull()
                    }
                }
            // Each conversation is kept with its asset so its turns can be found again.
            val conversations: List<Pair<AssetEntity, ConversationResult>> = done.filter { it.kind == "conversation" }
                .mapNotNull { asset ->
                    asset.aiResult?.let { json ->
                        runCatching { AiJson.decodeFromString<ConversationResult>(json) }.getOrNull()
                    }?.let { asset to it }
                }

            // A conversation's transcript is rebuilt from its finished turns, in order.
            val convoTranscripts = conversations.mapNotNull { (asset, _) ->
                turns.filter { it.assetId == asset.id && it.status == "done" }
                    .sortedBy { it.seq }
                    .joinToString("\n") { turn ->
                        listOf(turn.transcript, turn.translation)
                            .map(String::trim)
                            .filter(String::isNotBlank)
                            .joinToString("  ⟵  ")
                    }
                    .takeIf(String::isNotBlank)
            }

            // Each list keeps meeting entries before conversation entries, because clean keeps
            // first occurrences. Summaries " A", "A" and "" collapse to "A" before the blank-line
            // join. Actions are trimmed field by field before distinct, so items differing only in
            // surrounding spaces merge, and an action with a blank what is dropped.
            return MeetingDigest(
                title = meetings.map { it.title.trim() }.find(String::isNotBlank).orEmpty(),
                participants = meetings.flatMap { it.participants }.clean(),
                // A conversation's plain-Farsi meaning rides along under the same heading.
                summary = (meetings.map { it.summary } + conversations.map { it.second.summaryFa })
                    .clean()
                    .joinToString("\n\n"),
                // Meeting key points first, then the conversations' own key points.
                keyPoints = (meetings.flatMap { it.keyPoints } + conversations.flatMap { it.second.keyPointsFa }).clean(),
                decisions = meetings.flatMap { it.decisions }.clean(),
                actions = (meetings.flatMap { it.actionItems } +
                    conversations.flatMap { (_, convo) -> convo.followUpsFa.map { MeetingAction(it) } })
                    .map { it.copy(what = it.what.trim(), who = it.who.trim(), `when` = it.`when`.trim()) }
                    .filter { it.what.isNotBlank() }
                    .distinct(),
                openQuestions = meetings.flatMap { it.openQuestions }.clean(),
                topics = meetings.flatMap { it.topics }.clean(),
                products = conversations.flatMap { it.second.products }.map { productLine(it) }.clean(),
                terms = conversations.flatMap { it.second.terms.asList() }.map { (term, meaning) -> "$term: $meaning" }.clean(),
                transcript = (meetings.map { it.transcript } + convoTranscripts)
                    .clean()
                    .joinToString("\n\n"),
            )
        }

        // Trims, drops blanks, then dedupes in first-seen order; for example [" x", "x", ""]
        // becomes ["x"].
        private fun List<String>.clean(): List<String> = map(String::trim).filter(String::isNotBlank).distinct()

        // Builds one readable line per product: the names first, then whichever commercial details
        // are present, separated by " — ".
        private fun productLine(p: AiProduct): String {
            // If nameFa equals name, it appears once. For example, "Pump", "Pump", "X1" gives
            // "Pump · X1".
            val head = listOf(p.nameFa, p.name, p.model)
                .map(String::trim)
                .filter(String::isNotBlank)
                .distinct()
                .joinToString(" · ")
            // Each detail appears only when its main field is non-blank. Collapsing repeated
            // spaces keeps an empty currency or incoterm from leaving gaps in the price text.
            val bits = listOfNotNull(
                p.price.takeIf(String::isNotBlank)?.let { t("قیمت: %s %s %s", it, p.currency, p.incoterm).trim().replace(Regex(" +"), " ") },
                p.moq.takeIf(String::isNotBlank)?.let { t("حداقل سفارش: %s", it) },
                p.leadTime.takeIf(String::isNotBlank)?.let { t("زمان تحویل: %s", it) },
                p.specs.takeIf(String::isNotBlank),
            )
            // A blank head is filtered out, so the line starts at the first detail. A product with
            // nothing filled in yields "", which clean later removes.
            return (listOf(head) + bits).filter(String::isNotBlank).joinToString(" — ")
        }
    }
}
