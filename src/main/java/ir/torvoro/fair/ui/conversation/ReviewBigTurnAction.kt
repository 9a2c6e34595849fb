package ir.torvoro.fair.ui.conversation

import androidx.compose.runtime.MutableState
import ir.torvoro.fair.data.db.TurnEntity

/**
 * Returns an action that stores the given turn in the shared big state when it is invoked.
 */
@Suppress("FunctionName")
internal fun ReviewBigTurnAction(
    turn: TurnEntity,
    big: MutableState<TurnEntity?>,
): () -> Unit = { big.value = turn }
