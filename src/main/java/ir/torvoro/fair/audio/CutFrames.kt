package ir.torvoro.fair.audio

import java.io.File

/** Cuts [seg] out of the [listening] audio into [out]; 0 if the cut fails. */
internal fun cutFrames(listening: ConversationController.Listening, seg: SpeechDetector.Segment, out: File): Int =
    runCatching { listening.index.slice(seg.startMs, seg.endMs, out) }.getOrDefault(0)
