/*
 * Serializable route carrying one assetId string; data class makes equality value-based.
 */
package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

@Serializable
data class SignRoute(val assetId: String)
