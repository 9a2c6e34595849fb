package ir.torvoro.fair.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** Pure helpers for card / contact codes and WeChat handles. */
object Cards {
    fun nextCode(city: String, taken: List<String>): String {
        val prefix = city.firstOrNull { (it in 'A'..'Z') || (it in 'a'..'z') }?.uppercaseChar()?.toString().orEmpty()
        // Trailing digits are read from every taken code whatever its letter, so numbering runs
        // across all cities: "Guangzhou" with ["G01", "S07"] gives "G08". A code with no trailing
        // digits counts as 0, and an empty list gives "01".
        val nums = taken.map { it.takeLastWhile(Char::isDigit).toIntOrNull() ?: 0 }
        val next = (nums.maxOrNull() ?: 0) + 1
        return prefix + next.toString().padStart(2, '0')
    }

    /** A WeChat link (u.wechat.com / weixin.qq.com / wx.qq.com) vs a pasted ID. */
    fun isWeChatLink(text: String): Boolean =
        WECHAT_LINK.containsMatchIn(text.trim())

    /**
     * The searchable WeChat handle for a contact. WeChat IDs are often the owner's own
     * mobile number, but a printed mainland number is "+86 1xx xxxx xxxx" with spaces,
     * plus signs and parentheses. Such a value is reduced to its digits, with the leading
     * "86" dropped from a 13-digit mainland mobile.
     *
     * Best-effort: a Weixin ID can itself contain digits ("wx_12345678"), so only strip a
     * value that is *purely* phone punctuation — a mixed ID is left untouched.
     */
    fun searchableWeChat(id: String): String {
        val trimmed = id.trim()
        if (!PHONE_LIKE.matches(trimmed)) return trimmed
        val digits = trimmed.filter(Char::isDigit)
        // Too few digits for a phone number, such as "(123)", keeps the trimmed text.
        if (digits.length < 7) return trimmed
        // Only a 13-digit "861…" loses its "86": "+86 138 0013 8000" becomes "13800138000".
        return if (digits.length == 13 && digits.startsWith("861")) digits.drop(2) else digits
    }

    /**
     * The 11-digit mainland mobile (1xx…) a value came from, or null.
     */
    fun chineseMobile(number: String): String? {
        val digits = number.filter(Char::isDigit).let { if (it.length == 13 && it.startsWith("86")) it.drop(2) else it }
        return digits.takeIf { it.length == 11 && it.startsWith("1") }
    }

    private val WECHAT_LINK = Regex(
        """^https?://(u\.wechat\.com|(work\.)?weixin\.qq\.com|wx\.qq\.com)/""",
        RegexOption.IGNORE_CASE,
    )

    /** A string containing only phone-number characters — nothing that is a free-form ID. */
    private val PHONE_LIKE = Regex("""[+\d\s().-]+""")

    // Stored as a JSON list of strings; blank or undecodable input decodes to empty.
    fun qrList(json: String): List<String> =
        if (json.isBlank()) emptyList()
        else runCatching { Json.decodeFromString(ListSerializer(String.serializer()), json) }.getOrDefault(emptyList())

    /**
     * An empty list is stored as "", which qrList reads back as empty.
     */
    fun qrJson(codes: List<String>): String =
        if (codes.isEmpty()) "" else Json.encodeToString(ListSerializer(String.serializer()), codes)
}
