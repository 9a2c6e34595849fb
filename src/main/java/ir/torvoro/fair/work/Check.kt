package ir.torvoro.fair.work

/**
 * One health check result: a title, a [state], a detail line and an optional
 * [actionLabel].
 */
data class Check(
    val id: String,
    val title: String,
    val state: CheckState,
    val detail: String,
    val actionLabel: String? = null,
)
