/*
 * Maps each dictation state to a colour and KeyFace mode on the mic key, sets the small label's
 * alpha, and passes awake true only while recording or sending.
 */
package ir.torvoro.fair.dictation

/** Repaints the mic key and dims the small label to match the dictation state. */
internal fun DictationBubble.applyDictationState(state: DictationState) {
    // With no mic face, the function returns before awake or any repaint runs.
    val face = mic ?: return
    val translating = graph.dictation.translatingTo != null
    awake(state is DictationState.Recording || state == DictationState.Sending)
    when {
        state is DictationState.Recording -> {
            face.color("#B3261E")
            face.mode = KeyFace.Mode.RECORDING
            // The label dims to 0.35 only when no translation target is set.
            small?.alpha = if (translating) 1f else 0.35f
        }
        state == DictationState.Sending -> {
            face.color("#5B5775")
            face.mode = KeyFace.Mode.WRITING
            small?.alpha = if (translating) 1f else 0.35f
        }
        else -> {
            face.color("#3B3F8F")
            face.mode = KeyFace.Mode.REST
            small?.alpha = 1f
        }
    }
}
