package ir.torvoro.fair.work

import ir.torvoro.fair.net.PullPage
import kotlin.jvm.internal.Ref

/**
 * Applies one [page]'s [PullPage.records] through [sync]: every record's
 * updatedAt folds into [newest], each landed row counts into [applied], and
 * [needFiles] is set when a record needs a file download.
 */
suspend fun pullNowRecords(
    page: PullPage,
    newest: Ref.LongRef,
    sync: CloudSync,
    applied: Ref.IntRef,
    needFiles: Ref.BooleanRef,
) {
    for (record in page.records) {
        // Folded in before apply, so records that land nothing still advance newest.
        newest.element = maxOf(newest.element, record.updatedAt)
        when (sync.apply(record)) {
            CloudSync.Applied.NONE -> Unit
            CloudSync.Applied.ROW -> applied.element += 1
            // A file-needing record also counts as applied; needFiles is never cleared here once
            // set.
            CloudSync.Applied.NEEDS_FILE -> {
                applied.element += 1
                needFiles.element = true
            }
        }
    }
}
