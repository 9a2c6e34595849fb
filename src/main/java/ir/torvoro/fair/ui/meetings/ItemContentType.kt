/*
 * Maps a list index to its row's content type; a null or out-of-range index throws.
 */
package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.data.db.MeetingRow

class ItemContentType(private val contentType: (MeetingRow) -> Any, private val items: List<MeetingRow>) :
    (Int?) -> Any {
    override fun invoke(i: Int?): Any = contentType.invoke(items[i!!])
}
