/*
 * Defines the four states that a Check result's state field can hold.
 */
package ir.torvoro.fair.work

enum class CheckState { OK, WARN, FAIL, RUNNING }
