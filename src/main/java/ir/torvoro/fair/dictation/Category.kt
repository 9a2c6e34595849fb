package ir.torvoro.fair.dictation

import ir.torvoro.fair.i18n.t

/**
 * the kind of app a field belongs to, with its label and a hint of the apps it covers.
 */
enum class Category(val key: String, private val faLabel: String, private val faHint: String) {
    /**
     * key is the stable identifier for lookups. Labels and hints are display only.
     */
    CHAT("chat", "پیام شخصی", "واتس‌اپ، تلگرام، بله، ایتا، روبیکا، اینستاگرام، پیامک و…"),
    WORK("work", "پیام کاری", "اسلک، تیمز، اسکایپ، زوم، لینکدین و…"),
    EMAIL("email", "ایمیل", "جیمیل، اوت‌لوک، یاهو، پروتون و…"),
    OTHER("other", "سایر", "مرورگر، یادداشت و هر جای دیگر");

    /**
     * Translated on every read, not cached.
     */
    val label get() = t(faLabel)
    val hint get() = t(faHint)

    companion object {
        // Returns null for a null or unknown key.
        fun of(key: String?) = entries.find { it.key == key }
    }
}
