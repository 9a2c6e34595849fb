/*
 * Maps a booth record to a BoothContext where each blank field becomes null; non-blank companyZh
 * and companyEn join as "A / B".
 */
package ir.torvoro.fair.audio

import ir.torvoro.fair.data.db.BoothEntity
import ir.torvoro.fair.net.BoothContext

fun BoothEntity.toContext(eventName: String?) = BoothContext(
    event = eventName?.takeIf { it.isNotBlank() },
    booth = boothNo.takeIf { it.isNotBlank() },
    company = listOf(companyZh, companyEn).filter { it.isNotBlank() }
        .joinToString(" / ").takeIf { it.isNotBlank() },
    products = products.takeIf { it.isNotBlank() },
)
