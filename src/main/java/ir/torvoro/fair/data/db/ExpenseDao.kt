/*
 * Declares suspend reads and one write for expense records, plus a flow that emits the full list
 * to observers.
 */
package ir.torvoro.fair.data.db

import kotlinx.coroutines.flow.Flow

interface ExpenseDao {

    suspend fun upsert(expense: ExpenseEntity)

    /**
     * Returns null when no expense has the given id.
     */
    suspend fun get(id: String): ExpenseEntity?

    fun observeAll(): Flow<List<ExpenseEntity>>

    suspend fun all(): List<ExpenseEntity>

    suspend fun pending(): List<ExpenseEntity>

    suspend fun changedSince(since: Long): List<ExpenseEntity>

    suspend fun lastChange(): Long?
}
