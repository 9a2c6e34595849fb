package ir.torvoro.fair.data.db

object AssetKind {
    const val CARD = "card"
    const val BROCHURE = "brochure"
    const val PHOTO = "photo"
    const val VIDEO = "video"
    /**
     * RECORDING stores "meeting", not "recording". Compare against the constant, not its name.
     */
    const val RECORDING = "meeting"
    const val VOICE_NOTE = "voice_note"
    const val CONVERSATION = "conversation"
    const val SIGN = "sign"
}
