package ir.torvoro.fair.expense

import android.content.Context
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.toast

/** Tells the user that the voice recording was too short. */
internal val tooShortToast: suspend (Context?) -> Unit = { app ->
    app!!.toast(t("خیلی کوتاه بود؛ دکمه را نگه دارید، بگویید و رها کنید"))
}
