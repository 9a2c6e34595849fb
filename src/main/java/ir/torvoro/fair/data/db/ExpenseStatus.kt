/*
 * Constant status strings for expenses; new entities default to DONE.
 */
package ir.torvoro.fair.data.db

/**
 * 一笔花销的生命周期状态（[ExpenseEntity.status] 存的就是这些字符串原值）。
 */
object ExpenseStatus {
    const val PENDING = "pending"
    const val DONE = "done"
    const val FAILED = "failed"
}
