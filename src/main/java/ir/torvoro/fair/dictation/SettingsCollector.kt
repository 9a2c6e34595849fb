package ir.torvoro.fair.dictation

import ir.torvoro.fair.data.settings.AppSettings
import kotlinx.coroutines.flow.FlowCollector

/** Track the saved spoken and target languages, and relabel the bubble with them. */
private class SettingsCollector(private val bubble: DictationBubble) : FlowCollector<AppSettings> {
    override suspend fun emit(value: AppSettings) {
        bubble.spoken = value.dictLang
        bubble.into = value.translateTo
        // Relabel only after both languages are set, so the label never mixes old and new.
        bubble.label()
    }
}
