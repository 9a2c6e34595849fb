package ir.torvoro.fair.ui.meetings

import android.content.Context
import ir.torvoro.fair.data.Minutes
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.util.MinutesPdf
import ir.torvoro.fair.util.Share
import java.io.File

/** Writes the minutes as a PDF into the cache's share folder. */
internal fun writeSharedMinutesPdf(context: Context, minutes: Minutes, title: String): File =
    MinutesPdf.write(context, minutes, File(context.cacheDir, "share/" + Share.fileName("${t("صورت\u200cجلسه")} - $title") + ".pdf"))
