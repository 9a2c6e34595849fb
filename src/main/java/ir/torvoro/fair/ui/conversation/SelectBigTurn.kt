/*
 * Click handler that makes its turn the one held in the shared Compose state.
 */
package ir.torvoro.fair.ui.conversation

import androidx.compose.runtime.MutableState
import ir.torvoro.fair.data.db.TurnEntity

/**
 * Writing the state triggers recomposition in composables that read it.
 */
internal class SelectBigTurn(private val entity: TurnEntity, private val state: MutableState<TurnEntity?>) : () -> Unit { override fun invoke() { state.value = entity } }
