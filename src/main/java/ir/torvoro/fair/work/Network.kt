package ir.torvoro.fair.work

import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.work.Constraints
import androidx.work.NetworkType

/**
 * Work constraints that need a network with internet access. VPN networks are
 * accepted (the default NOT_VPN requirement is dropped). With [unmetered] the
 * network must also be unmetered.
 */
fun internetConstraints(unmetered: Boolean = false): Constraints {
    // Only the unmetered path starts with NOT_METERED; both paths then require INTERNET.
    val transport = if (unmetered) {
        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    } else {
        NetworkRequest.Builder()
    }
    val request = transport
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        .build()

    // The NetworkType repeats the request's metered rule for platforms where WorkManager cannot
    // use the NetworkRequest itself.
    return Constraints.Builder()
        .setRequiredNetworkRequest(
            request,
            if (unmetered) NetworkType.UNMETERED else NetworkType.CONNECTED,
        )
        .build()
}
