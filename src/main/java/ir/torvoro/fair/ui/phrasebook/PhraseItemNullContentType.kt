/*
 * A lambda that gives null as the content type for any item.
 */
package ir.torvoro.fair.ui.phrasebook

private val PhraseItemNullContentType = { _: Any -> null }
