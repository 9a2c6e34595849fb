/*
 * Click handler that passes its captured turn to the speak callback.
 */
package ir.torvoro.fair.ui.conversation

import ir.torvoro.fair.data.db.TurnEntity

internal class SpeakTurnAction(private val speak: (TurnEntity) -> Unit, private val entity: TurnEntity) : () -> Unit {
    override fun invoke() = speak(entity)
}
