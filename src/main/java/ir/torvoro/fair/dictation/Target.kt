package ir.torvoro.fair.dictation

/** A target category with an optional package name. */
data class Target(val category: Category, val packageName: String? = null)
