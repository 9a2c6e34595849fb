/*
 * Supplies the fixed pieces of the words and shortcuts screens: empty-list hints, toolbar icons
 * and save or cancel labels, all as stateless composable lambdas whose strings go through t. The
 * receivers follow the slot each piece fills: LazyItemScope for list rows, RowScope for button
 * content, and none for plain icon and text slots.
 */
package ir.torvoro.fair.ui.dictation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ir.torvoro.fair.i18n.t

/**
 * A hint row in the muted onSurfaceVariant color, so it reads differently from real word entries.
 */
internal val emptyWordsItem: @Composable LazyItemScope.() -> Unit = {
            Text(
                t("هنوز واژه‌ای نیست. با «افزودن» اولی را بسازید."),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

/**
 * Like emptyWordsItem but for shortcuts; its text gives a sample phrase and what it expands to.
 */
internal val emptyShortcutsItem: @Composable LazyItemScope.() -> Unit = {
                Text(
                    t("هنوز میان‌بری نیست. مثلاً «آدرس دفتر» ← نشانی کامل دفترتان."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

internal val wordsBackIcon: @Composable () -> Unit = {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = t("بازگشت"),
                        )
                    }

internal val addText: @Composable () -> Unit = {
                        Text(
                            t("افزودن"),
                        )
                    }

/**
 * A null contentDescription means screen readers skip this icon; unlike deleteIcon, it carries no
 * spoken label of its own.
 */
internal val addIcon: @Composable () -> Unit = { Icon(Icons.Default.Add, contentDescription = null) }

/**
 * Unlike addIcon, this carries a spoken description through t, so screen readers can announce it.
 */
internal val deleteIcon: @Composable () -> Unit = {
                            Icon(Icons.Default.Delete, contentDescription = t("حذف"))
                        }

/**
 * The RowScope receiver matches a Material3 button's content slot, so this and cancelButtonContent
 * can be passed directly as button content.
 */
internal val saveButtonContent: @Composable RowScope.() -> Unit = { Text(t("ذخیره")) }

internal val cancelButtonContent: @Composable RowScope.() -> Unit = { Text(t("انصراف")) }
