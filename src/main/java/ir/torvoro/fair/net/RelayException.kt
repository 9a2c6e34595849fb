package ir.torvoro.fair.net

import java.io.IOException

class RelayException(
    val code: String, message: String,
    val retryable: Boolean, val status: Int = 0,
    /** Whether a *different* provider is worth attempting. Defaults to [retryable]. */
    val tryOther: Boolean = retryable,
) : IOException(message) {
    /**
     * A 401 status counts as a config issue even when code is in neither set, whatever retryable
     * says.
     */
    val configIssue: Boolean
        get() = code in SERVER_SIDE_CONFIG || code in CLIENT_SIDE_CONFIG || status == 401
}

// Configuration errors on the server side.
internal val SERVER_SIDE_CONFIG = setOf("not_configured", "location_blocked",
    "bad_api_key", "model_not_found", "no_tokens")
// Configuration errors in this device's own setup.
internal val CLIENT_SIDE_CONFIG = setOf("no_server", "no_token", "unauthorized",
    "no_credit", "plan_expired", "plan_cap")
