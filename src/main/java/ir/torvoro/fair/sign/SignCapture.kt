package ir.torvoro.fair.sign

/** Where the photo comes from. */
class SignCapture(val camera: () -> Unit, val gallery: () -> Unit)
