/*
 * Content type function that ignores its item and always returns null.
 */
package ir.torvoro.fair.expense

private object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
