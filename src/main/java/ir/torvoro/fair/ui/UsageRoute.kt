/*
 * Serializable route object with no arguments; all references share one instance.
 */
package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

@Serializable
object UsageRoute
