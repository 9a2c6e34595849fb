package ir.torvoro.fair.work

/** Outcome of a restore. */
data class RestoreReport(
    val rows: Int,
    val files: Int,
    val missing: Int,
    val errors: List<String>,
)
