package ir.torvoro.fair.data

/**
 * The meetings workspace. Meetings are stored as booths under this event id.
 */
object Meetings {
    /**
     * Meetings are booths with this eventId, and isMeeting() compares against it.
     */
    const val EVENT_ID = "meetings"
    const val NAME = "جلسات"

    const val CITY = "Meetings"
}
