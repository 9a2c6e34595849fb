/*
 * Builds a snippet from the trimmed cue and text and upserts it, where a null snippet means a new
 * row.
 */
package ir.torvoro.fair.ui.dictation

import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.SnippetEntity
import java.util.UUID

internal class SnippetUpsertAction(
    private val graph: AppGraph,
    private val snippet: SnippetEntity?,
    private val cue: String,
    private val text: String,
) {
    suspend operator fun invoke() {
        // One timestamp is read, so a new row's createdAt equals its updatedAt.
        val now = System.currentTimeMillis()
        graph.db.snippets().upsert(
            SnippetEntity(
                id = snippet?.id ?: UUID.randomUUID().toString(),
                cue = cue.trim(),
                text = text.trim(),
                createdAt = snippet?.createdAt ?: now,
                updatedAt = now,
            ),
        )
    }
}
