package ir.torvoro.fair.ui.conversation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.data.db.TurnEntity
import ir.torvoro.fair.data.db.TurnStatus
import ir.torvoro.fair.ui.components.TheirWords
import ir.torvoro.fair.ui.media.ScreenPlayer

/**
 * One turn of a conversation: my turns sit at the start side, the other party's at the end side.
 * The translation is the large line, what was said the small one. A tap shows the turn big
 * ([onExpand]); a failed or stuck turn offers a retry ([onRetranslate]); the speaker icon reads the
 * translation aloud ([onSpeak]) and the stop button cuts it; " صدای اصلی" plays the recording.
 */
@Composable
fun TurnBubble(
    graph: AppGraph,
    turn: TurnEntity,
    words: TheirWords,
    player: ScreenPlayer,
    onExpand: () -> Unit,
    onRetranslate: () -> Unit,
    onSpeak: () -> Unit,
) {
    val speaking by graph.voice.speaking.collectAsStateWithLifecycle()
    val fetching by graph.voice.fetching.collectAsStateWithLifecycle()
    val mine = turn.speaker == "me"
    // Text in either language lays itself out by its own first strong character.
    val big = MaterialTheme.typography.titleMedium.copy(textDirection = TextDirection.Content)
    val small = MaterialTheme.typography.bodyMedium.copy(textDirection = TextDirection.Content)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.Start else Arrangement.End) {
        Card(
            onClick = onExpand,
            modifier = Modifier.fillMaxWidth(0.88f),
            colors = CardDefaults.cardColors(
                containerColor = if (mine) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.secondaryContainer,
            ),
        ) {
            Column(Modifier.padding(12.dp)) {
                if (turn.translation.isNotBlank()) Text(turn.translation, style = big)
                if (turn.transcript.isNotBlank()) {
                    Text(turn.transcript, style = small, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                when {
                    turn.status == TurnStatus.FAILED -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(turn.error.orEmpty(), Modifier.weight(1f), color = MaterialTheme.colorScheme.error, style = small)
                        IconButton(onClick = onRetranslate, content = retryFailedIcon)
                    }
                    turn.status == TurnStatus.PENDING -> Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                        Text(turn.error ?: words.translating, Modifier.weight(1f), style = small)
                        // A turn nobody is working on (parked with an error) can be sent again by hand.
                        if (!graph.conversations.isTurnInFlight(turn.id)) IconButton(onClick = onRetranslate, content = retryPendingIcon)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (turn.translation.isNotBlank()) {
                        if (fetching == turn.id) CircularProgressIndicator(Modifier.padding(12.dp).size(24.dp), strokeWidth = 2.dp)
                        else IconButton(onClick = onSpeak, content = playIcon)
                    }
                    if (speaking == turn.id) {
                        OutlinedButton(onClick = remember(graph) { TurnBubbleStopAction(graph.voice) }, content = stopOutlinedButton)
                    }
                    turn.audioPath?.let { path ->
                        TextButton(onClick = remember(player, path) { PlayPathAction(player, graph, path) }, content = originalAudioButton)
                    }
                }
            }
        }
    }
}
