package ir.torvoro.fair.audio

import kotlin.collections.ArrayDeque
import kotlin.math.log10
import kotlin.math.max

/**
 * Streaming voice-activity detection on dBFS amplitude samples.
 *
 * The floor is a low percentile over a long window of recent samples, a segment
 * opens after a few consecutive loud samples, and it closes only after 900 ms of
 * sustained quiet.
 */
class SpeechDetector(private val marginDb: Double = 6.5) {

    data class Segment(val startMs: Long, val endMs: Long)

    private val recent = ArrayDeque<Double>()
    private val lastThree = ArrayDeque<Double>()

    @Volatile private var speechStart = -1L
    private var lastLoud = 0L
    private var runStart = 0L
    private var runLength = 0

    // A muted frame closes any open segment at its last loud instant, and frames that
    // arrive within MUTE_TAIL_MS after the mute are ignored.
    private var mutedUntil = Long.MIN_VALUE

    /** Feed one amplitude sample; returns a finished segment when one just closed. */
    @Synchronized
    fun feed(tMs: Long, amplitude: Int, muted: Boolean = false): Segment? {
        if (muted) {
            mutedUntil = tMs + MUTE_TAIL_MS
            runLength = 0
            lastThree.clear()
            return end()
        }
        // Ignore input until the tail after a mute has passed.
        if (tMs < mutedUntil) return null
        // Amplitude is clamped to at least 1 so log10 never sees zero; 32767 gives 0 dB and 1
        // gives about -90.3 dB.
        val db = 20.0 * log10(amplitude.coerceAtLeast(1) / 32767.0)

        recent.addLast(db)
        // Only the newest FLOOR_SAMPLES values are kept, so the floor follows changing background
        // noise.
        if (recent.size > FLOOR_SAMPLES) recent.removeFirst()
        lastThree.addLast(db)
        if (lastThree.size > 3) lastThree.removeFirst()
        // Not enough history yet for a meaningful floor.
        if (recent.size < WARMUP_SAMPLES) return null

        val sorted = recent.sorted()
        // With 75 samples this takes index 7; during warmup with 6 samples it is index 0, the
        // minimum.
        val floor = sorted[sorted.size / 10] // 10th percentile: robust to brief peaks
        // With a floor of -40 dB the threshold is -33.5 dB; with a floor of -60 dB it is held at
        // -50 dB.
        val threshold = max(floor + marginDb, MIN_SPEECH_DB)

        if (!inSpeech) {
            if (db >= threshold) {
                // A brief noise must not open a segment.
                if (runLength++ == 0) runStart = tMs
                // The segment is dated from the first sample of the run, not the one that
                // completes it.
                if (runLength >= START_SAMPLES) {
                    speechStart = runStart
                    lastLoud = tMs
                }
            } else {
                // Any quiet sample restarts the count, so the loud samples must be consecutive.
                runLength = 0
            }
            return null
        }

        // Anchor "quiet" to recent evidence, not the last instant: a one-frame lull
        // inside a word must not count as the speaker pausing.
        val recentMedian = lastThree.sorted()[lastThree.size / 2]
        // Staying in speech needs only half the margin that opening needs, so level dips near the
        // threshold do not end a segment.
        val speechLevel = max(floor + marginDb / 2, MIN_SPEECH_DB)
        if (recentMedian >= speechLevel) lastLoud = tMs

        return when {
            // Silence is checked before length, so a pause near the limit closes at the last loud
            // instant.
            tMs - lastLoud >= END_SILENCE_MS -> end()
            // Split very long monologues so one gigantic chunk cannot build up.
            tMs - speechStart >= MAX_SPEECH_MS -> end().also {
                // end() clears speechStart, so the next chunk is reopened here. The previous end
                // is after tMs - 200 and the new start is tMs - 400, so chunks overlap.
                speechStart = tMs
                lastLoud = tMs
            }
            else -> null
        }
    }

    @Synchronized
    fun flush(): Segment? = end()

    /**
     * This reads the volatile field without the lock, so other threads may poll it.
     */
    val inSpeech: Boolean get() = speechStart >= 0

    /** The last loud instant of the most recently closed segment. */
    @Volatile var quietSince: Long = 0; private set

    private fun end(): Segment? {
        // A close always yields a fresh quiet anchor, including for segments dropped
        // below as too short.
        if (!inSpeech) return null
        // If speech starts at 300 ms it is clamped to 0; a last loud instant of 2000 ms ends at
        // 2700.
        val segment = Segment(
            startMs = (speechStart - PRE_ROLL_MS).coerceAtLeast(0),
            endMs = lastLoud + POST_ROLL_MS,
        )
        // The length test uses the unpadded span, not the padded segment.
        val real = lastLoud - speechStart >= MIN_SPEECH_MS
        speechStart = -1L
        runLength = 0
        quietSince = lastLoud
        return if (real) segment else null
    }

    companion object {
        private const val FLOOR_SAMPLES = 75      // samples kept for the noise floor
        private const val WARMUP_SAMPLES = 6      // samples needed before calling anything
        private const val START_SAMPLES = 3       // consecutive loud samples to open a segment
        // Sustained quiet needed to close a segment.
        private const val END_SILENCE_MS = 900L
        private const val PRE_ROLL_MS = 400L
        private const val POST_ROLL_MS = 700L
        // Lowest level ever counted as speech, whatever the floor.
        private const val MIN_SPEECH_DB = -50.0
        private const val MIN_SPEECH_MS = 200L    // shorter segments are dropped
        private const val MAX_SPEECH_MS = 20_000L // longer speech is split into chunks
        // Input ignored this long after a mute.
        private const val MUTE_TAIL_MS = 400L
    }
}
