package ir.torvoro.fair.ui.media

import androidx.core.content.FileProvider

/**
 * FileProvider keeps the roots it read first in a static map, which Robolectric carries from one
 * test to the next in the same sandbox, while each test gets folders of its own: forget them so a
 * shared file resolves against this test's folders, as on a freshly started phone.
 */
fun forgetFileProviderRoots() {
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>
    synchronized(cache) { cache.clear() }
}
