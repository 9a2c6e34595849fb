package ir.torvoro.fair.work

/**
 * Defaults describe an idle sync that has never pulled and shows no error.
 */
data class CloudState(
    val pulling: Boolean = false,
    val pulled: Int = 0,
    val firstLoad: Boolean = false,
    val downloading: Int = 0,
    /** Time of the last successful pull. 0 = never. */
    val lastOkAt: Long = 0L,
    /** Last sync error, if any. */
    val error: String? = null,
)
