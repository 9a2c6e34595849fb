package ir.torvoro.fair

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.content.ContextCompat
import ir.torvoro.fair.i18n.L
import ir.torvoro.fair.ui.FairNavHost
import ir.torvoro.fair.ui.theme.FairTheme
import kotlinx.coroutines.launch

/**
 * Hosts the whole app. It asks for the microphone when an intent requests it, and an intent can
 * name a screen to open through [EXTRA_OPEN].
 */
class MainActivity : ComponentActivity() {

    /**
     * Registered as a field initializer because a result launcher must be registered before the
     * activity is started. The empty callback means the grant result is not used here.
     */
    private val askMic: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    /** Screen requested by the last intent; cleared once the navigation host has consumed it. */
    private val open: MutableState<String?> = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val graph = (application as FairApp).graph
        // A later intent reaches the running activity through onNewIntent instead.
        handle(intent) // before setContent, so the first frame is the right screen
        setContent {
            // Compose does not infer the layout direction from the language of the strings it draws.
            CompositionLocalProvider(LocalLayoutDirection provides if (L.rtl) LayoutDirection.Rtl else LayoutDirection.Ltr) {
                FairTheme { FairNavHost(graph, open.value, onOpened = { open.value = null }) }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Writing to open recomposes the navigation host, so a new intent switches screens without
        // recreating the activity.
        handle(intent)
    }

    override fun onStart() {
        super.onStart()
        val graph = (application as FairApp).graph
        // This runs each time the activity becomes visible, not only on first creation.
        graph.scope.launch { graph.updater.checkIfStale() }
        // Paired with foreground(false) in onStop, so it is true only while the activity is
        // visible.
        graph.cloud.foreground(true)
    }

    override fun onStop() {
        super.onStop()
        (application as FairApp).graph.cloud.foreground(false)
    }

    private fun handle(intent: Intent?) {
        if (intent?.getBooleanExtra(EXTRA_ASK_MIC, false) == true) requestMic()
        // Only overwrites when the extra is present. An intent without it leaves a pending screen
        // untouched.
        intent?.getStringExtra(EXTRA_OPEN)?.let { open.value = it }
    }

    private fun requestMic() {
        val needed = buildList {
            add(Manifest.permission.RECORD_AUDIO)
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices are
            // never asked for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
        }.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        // When everything is already granted, no dialog is shown.
        if (needed.isNotEmpty()) askMic.launch(needed.toTypedArray())
    }

    companion object {
        const val EXTRA_ASK_MIC = "ask_mic"

        const val EXTRA_OPEN = "open"
        const val OPEN_PREFLIGHT = "preflight"
        const val OPEN_DICTATION = "dictation"

        const val OPEN_MEETING = "meeting:"
    }
}
