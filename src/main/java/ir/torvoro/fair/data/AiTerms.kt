/*
 * Holds seven free-text trade terms as a serializable value and turns the filled ones into
 * translated label/value pairs for display, keeping the fixed label order.
 */
package ir.torvoro.fair.data

import ir.torvoro.fair.i18n.t
import kotlinx.serialization.Serializable

/**
 * Each field defaults to an empty string, so decoding data without a term still succeeds; asList
 * then drops blank terms, so setting only payment yields one pair.
 */
@Serializable
data class AiTerms(
    val payment: String = "",
    val warranty: String = "",
    val shipping: String = "",
    val samples: String = "",
    val certifications: String = "",
    val afterSales: String = "",
    val agency: String = "",
) {
    /** Non-blank terms as (label, value) pairs, ready to render. */
    fun asList(): List<Pair<String, String>> = listOf(
        t("پرداخت") to payment,
        t("گارانتی") to warranty,
        t("حمل") to shipping,
        t("نمونه") to samples,
        t("گواهی\u200cها") to certifications,
        t("خدمات پس از فروش") to afterSales,
        t("نمایندگی") to agency,
    ).filter { it.second.isNotBlank() }
}
