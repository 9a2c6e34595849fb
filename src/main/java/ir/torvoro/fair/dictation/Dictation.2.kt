package ir.torvoro.fair.dictation

// The languages you can dictate in.
val DICTATION_LANGUAGES = listOf("fa", "en", "ar", "zh", "ru")
// Every language we can translate into.
val TRANSLATE_TARGETS = listOf("zh", "en", "ar", "ru", "fa")
/**
 * An unknown code is shown as the code itself.
 */
fun dictationLangLabel(l: String) = when (l) { "fa" -> "فارسی"; "en" -> "English"; "ar" -> "العربية"; "zh" -> "中文"; "ru" -> "Русский"; else -> l }
