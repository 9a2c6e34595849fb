package ir.torvoro.fair.ui.dictation

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.WordEntity
import java.util.UUID

internal class WordUpsertAction(
    private val graph: AppGraph,
    private val word: WordEntity?,
    private val term: String,
    private val replacement: String,
) {
    /**
     * A null word gets a fresh UUID and createdAt; an edit keeps both, and only updatedAt moves
     * to now.
     */
    suspend operator fun invoke() {
        val now = System.currentTimeMillis()
        graph.db.words().upsert(
            WordEntity(
                id = word?.id ?: UUID.randomUUID().toString(),
                term = term.trim(),
                replacement = replacement.trim(),
                createdAt = word?.createdAt ?: now,
                updatedAt = now,
            ),
        )
    }
}
