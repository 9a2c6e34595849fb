/*
 * Holds the pixel sizes BubbleLayout uses to place the bubble.
 */
package ir.torvoro.fair.dictation

data class BubbleMetrics(val size: Int, val mini: Int, val gap: Int, val margin: Int, val top: Int, val bottom: Int, val rest: Int)
