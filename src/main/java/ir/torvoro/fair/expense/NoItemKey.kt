/*
 * Key function that ignores its item and always returns null, whatever is passed.
 */
package ir.torvoro.fair.expense

private object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
