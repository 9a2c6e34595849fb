/*
 * Picks a Category for a field from its app's package name and, failing that, from its inputType,
 * and holds each Category's default Tone. The package sets are checked before any inputType bits,
 * so a listed app's category wins whatever the field declares. Only text-class fields have their
 * variation read; any other input class yields OTHER.
 */
package ir.torvoro.fair.dictation

import android.text.InputType

/**
 * sorts apps into coarse categories, each with the tone a ghost is written in by default.
 */
object Categories {
    /**
     * Every Category has an entry, so a tone lookup by any detected category succeeds; only EMAIL
     * maps to FORMAL.
     */
    val DEFAULT_TONES: Map<Category, Tone> = mapOf(
        Category.CHAT to Tone.CASUAL,
        Category.WORK to Tone.CASUAL,
        Category.EMAIL to Tone.FORMAL,
        Category.OTHER to Tone.CASUAL,
    )

    /**
     * Matched by exact string equality against the package name, so any other spelling falls
     * through.
     */
    private val CHAT_APPS = setOf(
        "com.whatsapp", "com.whatsapp.w4b",
        "org.telegram.messenger", "org.telegram.messenger.web", "org.telegram.plus", "org.thunderdog.challegram",
        "ir.eitaa.messenger", "ir.nasim", "ir.resaneh1.iptv", "mobi.mmdt.ottplus",
        "com.instagram.android", "com.facebook.orca",
        "org.thoughtcrime.securesms", "com.google.android.apps.messaging",
        "com.samsung.android.messaging", "com.android.mms",
        "com.tencent.mm", "jp.naver.line.android", "com.viber.voip",
        "com.discord", "com.snapchat.android", "com.imo.android.imoim",
        "im.vector.app", "com.twitter.android",
    )

    private val WORK_APPS = setOf(
        "com.Slack", "com.microsoft.teams", "com.skype.raider",
        "us.zoom.videomeetings", "com.google.android.apps.dynamite",
        "com.linkedin.android", "com.mattermost.rn", "chat.rocket.android",
        "com.asana.app", "com.trello", "com.atlassian.android.jira.core",
        "com.notion.id", "com.basecamp.bc3",
    )

    private val EMAIL_APPS = setOf(
        "com.google.android.gm", "com.microsoft.office.outlook",
        "com.yahoo.mobile.client.android.mail", "ch.protonmail.android", "me.proton.android.mail",
        "com.samsung.android.email.provider", "com.android.email",
        "me.bluemail.mail", "com.readdle.spark", "com.fsck.k9",
        "net.thunderbird.android", "com.easilydo.mail", "ru.mail.mailapp", "ru.yandex.mail",
    )

    /** a known app beats the field's own claim; otherwise a text field's variation decides. */
    fun detect(pkg: String?, inputType: Int): Category = when {
        // The order is email, then work, then chat; a null pkg matches no set and goes on to the
        // inputType checks.
        pkg in EMAIL_APPS -> Category.EMAIL
        pkg in WORK_APPS -> Category.WORK
        pkg in CHAT_APPS -> Category.CHAT
        (inputType and InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT -> Category.OTHER
        else -> when (inputType and InputType.TYPE_MASK_VARIATION) {
            // Example: a text field with the email-subject variation in an unlisted app gives
            // EMAIL, but the same field in a listed chat app gives CHAT.
            InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT -> Category.EMAIL
            InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE -> Category.CHAT
            else -> Category.OTHER
        }
    }
}
