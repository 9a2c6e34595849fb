package ir.torvoro.fair.ui

import kotlinx.serialization.Serializable

/**
 * مسیر ناوبری Camera.
 *
 * docKind اختیاری است و مقدار پیش‌فرض آن null است.
 */
@Serializable
data class CameraRoute(val boothId: String, val docKind: String? = null)
