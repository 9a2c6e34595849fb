/*
 * Shows an audio control whose playback runs on one ExoPlayer shared by a screen.
 * rememberScreenPlayer creates that player once and releases it when it leaves composition.
 * Several AudioBar instances can share it, each tied to one file. Each bar polls the player every
 * 200 ms and shows its state only while the player's current file is its own.
 */
package ir.torvoro.fair.ui.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.media3.exoplayer.ExoPlayer
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.util.Dates
import kotlinx.coroutines.delay
import java.io.File

@Composable
fun rememberScreenPlayer(): ScreenPlayer {
    val context = LocalContext.current
    val player = remember { ScreenPlayer(ExoPlayer.Builder(context).build()) }
    // Keyed on Unit, so release runs once when the composable leaves composition, not on
    // recomposition.
    DisposableEffect(Unit) { onDispose { player.exo.release() } }
    return player
}

/**
 * Compact play/pause button with a seek slider and a duration label. [durationMs] is
 * used as the length whenever the player does not report a positive duration.
 */
@Composable
fun AudioBar(player: ScreenPlayer, file: File, durationMs: Long, modifier: Modifier = Modifier) {
    // Local mirrors of player state, refreshed by the polling loop below.
    var playing by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }

    // Restarts when the player or file changes and stops when the bar leaves composition.
    LaunchedEffect(player, file) {
        while (true) {
            val mine = player.current == file
            // A bar whose file is not current shows as paused but keeps its last progress.
            playing = mine && player.exo.isPlaying
            if (mine) {
                // The player's own duration wins when positive; for example, 0 reported with
                // durationMs 90000 at position 45000 gives progress 0.5.
                val d = player.exo.duration.takeIf { it > 0 } ?: durationMs
                progress = if (d > 0) player.exo.currentPosition.toFloat() / d else 0f
            }
            delay(200)
        }
    }

    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { player.play(file) }) {
            Icon(if (playing) Icons.Default.Pause else Icons.Default.PlayArrow,
                contentDescription = if (playing) t("توقف") else t("پخش"))
        }
        // The fraction is scaled by the same duration rule; 0.25 of 80000 ms seeks to 20000 ms.
        Slider(
            value = progress,
            onValueChange = {
                if (player.current != file) player.play(file)
                val d = player.exo.duration.takeIf { d -> d > 0 } ?: durationMs
                player.exo.seekTo((d * it).toLong())
                progress = it
            },
            modifier = Modifier.weight(1f),
        )
        // The label always shows the given durationMs, not the player's reported duration.
        Text(Dates.duration(durationMs), style = MaterialTheme.typography.labelMedium)
    }
}
