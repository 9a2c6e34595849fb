/*
 * Maps a list index to its row's key; a null index throws.
 */
package ir.torvoro.fair.ui.meetings

import ir.torvoro.fair.data.db.MeetingRow

class ItemKeyFunction(private val key: (MeetingRow) -> Any, private val items: List<MeetingRow>) :
    (Int?) -> Any {
    override fun invoke(i: Int?): Any = key.invoke(items[i!!])
}
