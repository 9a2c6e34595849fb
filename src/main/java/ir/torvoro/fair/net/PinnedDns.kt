package ir.torvoro.fair.net

import java.net.InetAddress
import java.net.UnknownHostException

import okhttp3.Dns

/**
 * OkHttp [Dns] که برای نام‌های مشخصی، IPی صریح برمی‌گرداند و برای بقیه به
 * resolver پیش‌فرض فرو می‌افتد.
 */
class PinnedDns(private val pins: Map<String, String>) : Dns {
    /**
     * Pin keys must match hostname exactly; other names go to the system resolver, which may throw
     * UnknownHostException.
     */
    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> =
        pins[hostname]?.let { listOf(InetAddress.getByName(it)) }
            ?: Dns.SYSTEM.lookup(hostname)
}
