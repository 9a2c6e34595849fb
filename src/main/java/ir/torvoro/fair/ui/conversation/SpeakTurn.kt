package ir.torvoro.fair.ui.conversation

import android.content.Context
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.ui.components.toast

/**
 * Speaks the turn's translation in its target language and shows a toast
 * when playback fails.
 */
internal suspend fun speakTurn(
    graph: AppGraph,
    turn: TurnEntity,
    context: Context,
) {
    // heard is false when playback did not happen; the turn id goes along with the text and
    // language.
    val heard = graph.voice.say(turn.translation, turn.targetLang, turn.id)
    if (!heard) context.toast(t("پخش صدا ممکن نشد"))
}
