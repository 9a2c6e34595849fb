/*
 * Shows one AiProduct from a fixed list as a padded column, with a bold title line and then small
 * detail lines. The list is given once, and the instance is then invoked with a lazy-list index.
 */
package ir.torvoro.fair.ui.conversation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.torvoro.fair.data.AiProduct
import ir.torvoro.fair.i18n.t

internal class ProductRow(private val items: List<AiProduct>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or the lookup throws.
        val p = items[i]
        Column(modifier = Modifier.padding(vertical = 4.dp)) {
            // The title is nameFa (or name when nameFa is blank) plus model, with blanks and
            // duplicates dropped. For example, blank nameFa with name "X" and model "X" gives just
            // "X".
            Text(
                listOf(p.nameFa.ifBlank { p.name }, p.model).filter { it.isNotBlank() }.distinct().joinToString(" · "),
                fontWeight = FontWeight.Bold
            )
            // Each detail line is shown only when its field is non-blank. The price line is
            // trimmed at its ends.
            listOfNotNull(
                p.price.takeIf { it.isNotBlank() }?.let { t("قیمت: %s %s %s", it, p.currency, p.incoterm).trim() },
                p.moq.takeIf { it.isNotBlank() }?.let { t("حداقل سفارش: %s", it) },
                p.leadTime.takeIf { it.isNotBlank() }?.let { t("تحویل: %s", it) },
                p.specs.takeIf { it.isNotBlank() },
            ).forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
